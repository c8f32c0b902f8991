/*
 * Item record from the server in which count is the one value the app changes. Two products are
 * the same item when their pid matches.
 */
package com.ralbelia.client.base.bean;

import java.util.List;

/**
 * 厨房/商城菜品. price 按价格等级取下标 (1 dshop, 2 cshop, 3 普通/外送, 4 堂食)
 */
public class Product {
    private String pid;
    private String name;
    /**
     * The price level is used as the index, so level 4 needs an array of at least five elements.
     */
    private double[] price;
    private int count;
    private List<String> album;
    private String[] type1;
    private List<String> tags;

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public double[] getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getAlbum() {
        return album;
    }

    public String[] getType1() {
        return type1;
    }

    public List<String> getTags() {
        return tags;
    }

    /** 购物车里的菜品与重新加载的菜品按 pid 视为同一菜品 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Product)) return false;
        // A product with a null pid equals only itself; hashCode gives 0 for it, which is
        // consistent with equals.
        return pid != null && pid.equals(((Product) o).pid);
    }

    @Override
    public int hashCode() {
        return pid != null ? pid.hashCode() : 0;
    }
}
