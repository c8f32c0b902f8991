/*
 * Drives the filter screen end to end under Robolectric. It starts the screen through its static
 * starter and checks the product grid and filter list sizes. It then fires a pull to refresh by
 * hand and walks the two filter drawers through open, pick, close, clear, confirm and cancel. The
 * drawer field is shared with the frame pump, so it must be assigned before the first call to
 * settle.
 */
package com.ralbelia.client.jiaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.jiaju.jiajuactivity.JiajuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 8 job 4: the filter screen's grid, pull to refresh and drawers. */
@RunWith(RobolectricTestRunner.class)
public class JiajuActivityTest {

    private DrawerLayout drawers;

    /** Drawer slides advance in computeScroll, which the host does not draw for; pump frames. */
    private void settle() {
        // Forty frames of 16 ms give each slide about 640 ms of main looper time. computeScroll
        // runs before each idle step, so the drawer moves before queued callbacks run.
        for (int i = 0; i < 40; i++) {
            drawers.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void gridRefreshAndFilterDrawers() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JiajuActivity.startMe(from);
        Activity a = Robolectric.buildActivity(JiajuActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(30, ((RecyclerView) a.findViewById(R.id.rv_products)).getAdapter().getItemCount());
        ListView rows = a.findViewById(R.id.drawer_lv);
        assertEquals(5, rows.getAdapter().getCount());
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe);
        // Calling setRefreshing does not call the refresh listener. So the test sets the spinner
        // going, then calls the stored listener itself, read from the layout by reflection.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The handler has stopped the spinner by the time it returns, and the five filter rows are
        // still there.
        assertFalse(swipe.isRefreshing());
        assertEquals(5, rows.getAdapter().getCount());

        drawers = a.findViewById(R.id.drawer_layout);
        View one = a.findViewById(R.id.drawer_one);
        View two = a.findViewById(R.id.drawer_two);
        a.findViewById(R.id.iv_shaixuan).performClick();
        settle();
        assertTrue(drawers.isDrawerOpen(one));
        // The first child of the filter list is passed as the clicked row. Clicking it opens the
        // second drawer, titled with that row's type, 风格.
        View row = rows.getChildAt(0);
        rows.performItemClick(row, 0, 0);
        settle();
        assertTrue(drawers.isDrawerOpen(two));
        assertEquals("风格", ((TextView) a.findViewById(R.id.type_title)).getText().toString());
        a.findViewById(R.id.drawer_close).performClick();
        settle();
        assertFalse(drawers.isDrawerOpen(two));
        a.findViewById(R.id.drawer_clear).performClick();
        assertEquals(5, rows.getAdapter().getCount());
        // Confirm closes the first drawer. Reopening it and pressing cancel closes it the same
        // way.
        a.findViewById(R.id.drawer_sure).performClick();
        settle();
        assertFalse(drawers.isDrawerOpen(one));
        a.findViewById(R.id.iv_shaixuan).performClick();
        settle();
        a.findViewById(R.id.drawer_canncel).performClick();
        settle();
        assertFalse(drawers.isDrawerOpen(one));
    }
}
