/*
 * Runs MainActivity against the test servers and a set location, switching tabs through the
 * "fragment" extra and toggleFragment and checking which fragment is visible. It then sends a
 * Position in a new Intent and checks that the stored coordinates change and that the home tab's
 * nearby list reloads for the new place.
 */
package com.ralbelia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.diancan.DiancanFragment;
import com.ralbelia.client.kitchen.KitchenSearchFragment;
import com.ralbelia.client.mall.MallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 3 of issue 4: the tabs, the "fragment" and "Position" extras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first added, non-hidden fragment, or null when none is visible.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void fragmentExtraPicksTabAndPositionReachesListener() {
        TestServers.start();
        TestUtil.locate(36.71, 119.16);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.save(app, "city", "潍坊市");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "DiancanFragment")).setup();
        MainActivity main = controller.get();
        Fragment diancan = shown(main);
        assertTrue(diancan instanceof DiancanFragment);
        // The Diancan tab is reported as index 1 by getCurrentVisibleFragment.
        assertEquals(1, main.getCurrentVisibleFragment());

        main.toggleFragment(MallFragment.class);
        // Toggling hides the previous fragment, which stays in the fragment manager.
        assertTrue(diancan.isHidden());
        assertTrue(shown(main) instanceof MallFragment);

        // a name without a tab keeps the current one
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("fragment", "OrderFragment"));
        assertTrue(shown(main) instanceof MallFragment);

        controller.newIntent(new Intent(app, MainActivity.class).putExtra("fragment", "KitchenFragment"));
        Fragment home = shown(main);
        // Compared by class name, because the home fragment's class is not imported here.
        assertEquals("com.ralbelia.client.kitchen.KitchenFragment", home.getClass().getName());
        ListView nearby = (ListView) home.getView().findViewById(R.id.lv_nearby);
        // The nearby list fills asynchronously; for the starting location its first kitchen is
        // 潍城小厨.
        TestUtil.waitFor(() -> title(nearby).equals("潍城小厨"));

        // once the 附近 tab has been opened, a place chosen in SearchActivity still reloads 首页
        main.toggleFragment(KitchenSearchFragment.class);
        Position qingdao = new Position();
        // The location array is longitude first, as the stored values checked below show: 120.38
        // becomes longitude and 36.07 latitude.
        qingdao.setLocation(new double[]{120.38, 36.07});
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("fragment", "KitchenFragment")
                .putExtra("Position", qingdao));
        // The same home fragment instance is shown again, not a new one.
        assertTrue(shown(main) == home);
        assertEquals("120.38", SharedPreferencesUtil.get(app, "longitude"));
        assertEquals("36.07", SharedPreferencesUtil.get(app, "latitude"));
        TestUtil.waitFor(() -> title(nearby).equals("青岛海鲜厨房"));
    }

    private static String title(ListView list) {
        Object kitchen = list.getAdapter() == null ? null : list.getAdapter().getItem(0);
        // Yields an empty string when the list has no adapter or its first item is null, so
        // waitFor can keep polling.
        return kitchen == null ? "" : ((Kitchen) kitchen).getTitle();
    }
}
