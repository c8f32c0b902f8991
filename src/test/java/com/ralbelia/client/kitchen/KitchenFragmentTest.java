/*
 * Tests the kitchen home shown in MainActivity. After a fake location, the first test checks
 * nearby kitchens, recent kitchens, the shortcut grid and the poster carousel, then follows each
 * kind of shortcut. A second test checks the cover for an area with no service. A third checks
 * that the carousel's timer thread ends when the screen is destroyed. Every test starts from
 * KitchenTests.reset in setUp.
 */
package com.ralbelia.client.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.order.WebViewActivity;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KitchenFragmentTest {

    @Before
    public void setUp() {
        KitchenTests.reset();
    }

    @Test
    public void locatesThenShowsKitchensShortcutsAndPosters() {
        // Places the device near the stub's kitchens, so the nearby list gets two entries.
        TestUtil.locate(36.708, 119.162);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView nearby = (ListView) activity.findViewById(R.id.lv_nearby);
        final GridView grid = (GridView) activity.findViewById(R.id.gv_permlink);
        TestUtil.waitFor(() -> nearby.getAdapter() != null && grid.getAdapter() != null);
        // The loading dialog is gone once both lists are filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, nearby.getAdapter().getCount());
        assertEquals("潍城小厨", ((Kitchen) nearby.getAdapter().getItem(0)).getTitle());
        // a guest has no recent kitchen: its empty row opens nothing
        assertFalse(((ListView) activity.findViewById(R.id.lv_recentlyUsed)).getAdapter().isEnabled(0));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viPgr_carousel_figure)).getAdapter().getCount());

        // The item click carries the kitchen's cid and title to the kitchen screen.
        nearby.performItemClick(null, 1, 1);
        Intent kitchen = shadowOf(activity).getNextStartedActivity();
        assertEquals(KitchenActivity.class.getName(), kitchen.getComponent().getClassName());
        assertEquals("k1002", kitchen.getStringExtra("cid"));
        assertEquals("奎文家常菜馆", kitchen.getStringExtra("title"));

        grid.performItemClick(null, 1, 1); // web page without a stored mid: login
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 2, 2); // disabled
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0); // tid: the mall tab
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MallFragment").isVisible());
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the mall's request ends here

        SharedPreferencesUtil.save(activity, "mid", "m10001"); // as LoginActivity stores them
        SharedPreferencesUtil.save(activity, "sessionid", "s1");
        grid.performItemClick(null, 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web address is the server base from the hclz.server property, plus the page path and
        // appid, version, mid and sessionid as query values.
        assertEquals(System.getProperty("hclz.server") + "web/paihang?appid=hclz&version=1.0&mid=m10001&sessionid=s1",
                web.getStringExtra("web_url"));
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("排行榜", ((TextView) page.findViewById(R.id.tv_comm_head_title)).getText().toString());
        // The web screen shows the shortcut's title and loads exactly that address.
        assertEquals(web.getStringExtra("web_url"), shadowOf((WebView) page.findViewById(R.id.order_wv_content)).getLastLoadedUrl());
    }

    @Test
    public void notServicedAreaShowsCover() {
        // A location with no kitchens makes the not-serviced cover visible.
        TestUtil.locate(30.0, 100.0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View cover = activity.findViewById(R.id.rl_default);
        TestUtil.waitFor(() -> cover.getVisibility() == View.VISIBLE);
    }

    @Test
    public void carouselStopsWithItsScreen() throws Exception {
        // Threads that exist before the screen opens are set aside, so only new ones are searched.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TestUtil.locate(36.708, 119.162);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager carousel = (ViewPager) main.get().findViewById(R.id.viPgr_carousel_figure);
        TestUtil.waitFor(() -> carousel.getAdapter() != null);
        Thread timer = null;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                // A new thread whose stack holds a class named KitchenFragment followed by $ and
                // digits is taken as the carousel timer.
                if (!before.contains(t.getKey()) && e.getClassName().matches(".*KitchenFragment\\$\\d+")) timer = t.getKey();
            }
        }
        // Pausing, stopping and destroying the screen must end that thread within the 5 s join.
        main.pause().stop().destroy();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
