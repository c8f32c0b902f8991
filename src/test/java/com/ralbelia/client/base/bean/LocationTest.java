package com.ralbelia.client.base.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LocationTest {

    private static Location at(String name, double lng, double lat) {
        Position p = new Position();
        p.setName(name);
        p.setLocation(new double[]{lng, lat});
        Location l = new Location();
        l.setPosition(p);
        return l;
    }

    @Test
    public void historyReadBackFromJsonContainsSamePlace() {
        List<Location> saved = new ArrayList<Location>();
        saved.add(at("人民广场", 121.47, 31.23));
        saved.add(at(null, 119.16, 36.70));
        Gson gson = new Gson();
        List<Location> history = gson.fromJson(gson.toJson(saved), new TypeToken<ArrayList<Location>>() {
        }.getType());

        assertTrue(history.contains(at("人民广场", 121.47, 31.23)));
        assertTrue(history.contains(at(null, 119.16, 36.70)));
        assertFalse(history.contains(at("人民广场", 121.48, 31.23)));
        assertFalse(history.contains(at("外滩", 121.47, 31.23)));
    }
}
