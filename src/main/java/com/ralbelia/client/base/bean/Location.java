/*
 * Wraps a Position for the address history and compares entries by place name and coordinates
 * only.
 */
package com.ralbelia.client.base.bean;

import java.util.Arrays;

/**
 * 历史地址记录, 以位置名称和经纬度判断是否相同
 */
public class Location {
    private Position position;

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;
        Position other = ((Location) o).position;
        // Two Locations without a Position are equal; one with a Position and one without are not.
        if (position == null || other == null) return position == other;
        // Province, city and district are ignored. Example: "A" at [1.0, 2.0] equals another "A"
        // whose separate array holds the same numbers.
        return (position.getName() == null ? other.getName() == null : position.getName().equals(other.getName()))
                && Arrays.equals(position.getLocation(), other.getLocation());
    }

    @Override
    public int hashCode() {
        if (position == null) return 0;
        // Uses the same two parts as equals, so equal locations get equal hashes.
        return 31 * (position.getName() == null ? 0 : position.getName().hashCode())
                + Arrays.hashCode(position.getLocation());
    }
}
