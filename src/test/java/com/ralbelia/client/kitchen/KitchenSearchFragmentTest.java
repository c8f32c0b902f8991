/*
 * Drives the kitchen search tab of MainActivity against the stub servers under Robolectric. It
 * checks the nearby list, the distance text, the promotions and the screens a row or the header
 * opens. It then checks recovery from an area with no service once a new Position arrives by
 * intent. Each test first calls KitchenTests.reset and sets SanmiConfig.isHaiwai to false, because
 * static state can carry over from an earlier test in the same JVM.
 */
package com.ralbelia.client.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class KitchenSearchFragmentTest {

    /**
     * Reads the text of the TextView with the given id inside one row of the nearby list.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearbyKitchensWithDistanceAndPromotions() {
        KitchenTests.reset();
        SanmiConfig.isHaiwai = false;
        TestUtil.locate(36.708, 119.162); // on kitchen k1001: the server gives it distance 0
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment", "KitchenSearchFragment")).setup().get();
        // the fix is stored and the request sent; a distance of 0 in the reply is worked out from
        // the stored coordinates, here moved about 1 km north before the reply is read
        SharedPreferencesUtil.save(activity, "latitude", "36.717");
        // The loading dialog closes once the reply has been handled, so the list is filled after
        // this wait.
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        final LinearLayout nearby = (LinearLayout) activity.findViewById(R.id.lv_nearby);
        assertEquals(3, nearby.getChildCount()); // two kitchens and a divider
        View first = nearby.getChildAt(0);
        assertEquals("潍城小厨", text(first, R.id.txt_name));
        // Worked: 36.717 − 36.708 = 0.009° of latitude, about 0.009 × 111 km ≈ 1.0 km, shown with
        // one decimal.
        assertEquals("1.0公里", text(first, R.id.txt_juli));
        assertEquals("1.4公里", text(nearby.getChildAt(2), R.id.txt_juli)); // the server's 1397 m
        ListView promotions = (ListView) first.findViewById(R.id.lv_huodong);
        assertEquals(2, promotions.getAdapter().getCount());
        assertEquals("满50减10", promotions.getAdapter().getItem(0));

        // Clicking a kitchen row opens that kitchen's screen with its id in the cid extra.
        nearby.getChildAt(2).performClick();
        Intent kitchen = shadowOf(activity).getNextStartedActivity();
        assertEquals(KitchenActivity.class.getName(), kitchen.getComponent().getClassName());
        assertEquals("k1002", kitchen.getStringExtra("cid"));

        // The header's left button goes back to the MallFragment tab inside the same activity.
        activity.findViewById(R.id.iv_comm_head_left).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MallFragment").isVisible());
    }

    @Test
    public void newPositionAfterNotServicedAreaListsKitchens() throws Exception {
        KitchenTests.reset();
        SanmiConfig.isHaiwai = false;
        // A position where, as the cover check below shows, no kitchen is served.
        TestUtil.locate(30.0, 100.0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment", "KitchenSearchFragment")).setup();
        final View cover = main.get().findViewById(R.id.rl_default);
        // The rl_default cover marks the not-serviced state; waiting for it ensures the first load
        // has finished before the new position is sent.
        TestUtil.waitFor(() -> cover.getVisibility() == View.VISIBLE);
        Thread.sleep(600); // reloads within 500 ms of the last are dropped
        Position p = new Position();
        // Location is stored longitude first, so this is the same spot as kitchen k1001 in the
        // other test.
        p.setLocation(new double[] {119.162, 36.708});
        // newIntent hands the picked Position to the running activity, which reloads; without the
        // sleep above, that reload would be dropped and the wait below would time out.
        main.newIntent(new Intent().putExtra("Position", p));
        final LinearLayout nearby = (LinearLayout) main.get().findViewById(R.id.lv_nearby);
        // Three children (two kitchens and a divider) mean the reload ran; the cover must then be
        // hidden.
        TestUtil.waitFor(() -> nearby.getChildCount() == 3);
        assertEquals(View.GONE, cover.getVisibility());
    }
}
