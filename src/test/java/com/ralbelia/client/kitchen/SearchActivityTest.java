/*
 * Checks the two address screens against a saved history file. Picking a history entry in
 * AdressSearchActivity returns it with result code 200. A fresh location in SearchActivity opens
 * the kitchen tab and appends to the history, which is capped at five entries. Both tests write
 * historyAddr.json and read it back through CacheFile and Gson.
 */
package com.ralbelia.client.kitchen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.bean.Location;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.util.CacheFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Writes a history, oldest first, of places named by the letters. */
    private static void history(String names) {
        // Each letter becomes one entry; longitude steps by 0.01 per index (A at 119.10, B at
        // 119.11), so entries differ in place as well as in name.
        List<Location> list = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            Position p = new Position();
            p.setName(names.substring(i, i + 1));
            p.setLocation(new double[] {119.1 + i / 100.0, 36.7});
            Location l = new Location();
            l.setPosition(p);
            list.add(l);
        }
        // Overwrites the whole cache file, so any earlier history is replaced.
        new CacheFile(RuntimeEnvironment.getApplication()).writeCache("historyAddr.json", new Gson().toJson(list));
    }

    private static List<Location> saved() {
        // Parses the cache file back into Location objects in stored order, oldest first.
        return new Gson().fromJson(new CacheFile(RuntimeEnvironment.getApplication()).readCache("historyAddr.json"),
                new TypeToken<List<Location>>() {}.getType());
    }

    @Test
    public void addressPickFromHistoryReturnsResult200() {
        KitchenTests.reset();
        history("AB");
        Activity activity = Robolectric.buildActivity(AdressSearchActivity.class).setup().get();
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.et_search));
        ListView list = (ListView) activity.findViewById(R.id.lv_address);
        assertEquals("B", ((Location) list.getAdapter().getItem(0)).getPosition().getName()); // newest first
        // Picking row 0 returns the newest entry, B, to the caller.
        list.performItemClick(null, 0, 0);
        assertEquals(200, shadowOf(activity).getResultCode());
        Position p = (Position) shadowOf(activity).getResultIntent().getSerializableExtra("Position");
        assertEquals("B", p.getName());
    }

    @Test
    public void freshFixGoesToKitchenTabAndHistoryKeepsFive() {
        KitchenTests.reset();
        history("ABCDE");
        // Arguments are latitude then longitude; the Position asserted below stores them in the
        // reverse order.
        TestUtil.locate(36.71, 119.17);
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.et_search));
        // rl_waiting starts the use of the current location; the activity finishes once it has a
        // reading.
        activity.findViewById(R.id.rl_waiting).performClick();
        TestUtil.waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("KitchenFragment", main.getStringExtra("fragment"));
        assertArrayEquals(new double[] {119.17, 36.71},
                ((Position) main.getSerializableExtra("Position")).getLocation(), 1e-9);
        // Five saved entries plus the new place make six, so the oldest is dropped and the new one
        // lands last, at index 4.
        List<Location> kept = saved();
        assertEquals(5, kept.size());
        assertEquals("B", kept.get(0).getPosition().getName()); // the oldest, A, is dropped
        assertArrayEquals(new double[] {119.17, 36.71}, kept.get(4).getPosition().getLocation(), 1e-9);
    }
}
