/*
 * Exercises the Diancan tab of MainActivity against the test back end, using the shared helpers
 * from LaidianTestSupport. The first test covers the default city after a dismissed picker, the
 * category list and its click, the search button, pull-to-refresh and a city switch. The second
 * makes the back end leave out the city list and checks that the picker still offers a fallback
 * list whose second entry is 济南市.
 */
package com.ralbelia.client.diancan;

import static com.ralbelia.client.laidian.LaidianTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.laidian.LaidianProductActivity;
import com.ralbelia.client.laidian.ProductSearchActivity;
import com.ralbelia.client.laidian.products.ProductIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DiancanFragmentTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void defaultCityThenTypesSearchRefreshAndCitySwitch() throws Exception {
        final MainActivity a = openTab("DiancanFragment", null);
        waitAlert().dismiss(); // the city picker closed without a choice
        // Dismissing the picker leaves the city at the default, 潍坊市, with a toast saying so.
        TestUtil.waitFor(() -> "潍坊市".equals(SharedPreferencesUtil.get(a, "city")));
        assertEquals("您未选择城市,系统为您默认选择到潍坊", ShadowToast.getTextOfLatestToast());

        final RecyclerView types = (RecyclerView) a.findViewById(R.id.ll_rlv);
        TestUtil.waitFor(() -> types.getAdapter().getItemCount() == 3 // carousel, 快餐, 面食
                && ProductIns.getInstance().getmProduct() != null
                && types.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the first category after the carousel; its click opens LaidianProductActivity
        // with the category's name and pids.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent fast = shadowOf(a).getNextStartedActivity();
        assertEquals(LaidianProductActivity.class.getName(), fast.getComponent().getClassName());
        assertEquals("快餐", fast.getStringExtra("name"));
        assertEquals("c1004", pids(fast));

        a.findViewById(R.id.tv_btnsearch).performClick();
        assertEquals(ProductSearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.ll_swipfresh);
        swipe.setRefreshing(true);
        // setRefreshing(true) alone does not call the listener, so the private mListener is
        // fetched by reflection and its onRefresh is invoked directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Passes once the fragment's refresh handling clears the spinner.
        TestUtil.waitFor(() -> !swipe.isRefreshing());

        a.findViewById(R.id.tv_select_location).performClick();
        // Item 1 of the city picker is 青岛市 in this back end's list.
        waitAlert().getListView().performItemClick(null, 1, 1);
        assertEquals("青岛市", SharedPreferencesUtil.get(a, "city"));
        // After the switch only one diancan type remains, so the list shows the carousel plus one
        // row.
        TestUtil.waitFor(() -> ProductIns.getInstance().getAllType2("diancan").size() == 1
                && types.getAdapter().getItemCount() == 2);
    }

    @Test
    public void cityRepliesWithoutAListOfferTheFallbackCities() {
        // Armed before the first open, so the first start's picker gets the reply without cities.
        BackendServer.leaveOutCitiesOnce();
        MainActivity first = openTab("DiancanFragment", null);
        waitAlert().getListView().performItemClick(null, 1, 1); // the first start's picker
        assertEquals("济南市", SharedPreferencesUtil.get(first, "city"));

        MainActivity a = openTab("DiancanFragment", "潍坊市");
        // Armed only after this tab is open, so the omission hits the request behind the location
        // button.
        BackendServer.leaveOutCitiesOnce();
        a.findViewById(R.id.tv_select_location).performClick();
        waitAlert().getListView().performItemClick(null, 1, 1);
        assertEquals("济南市", SharedPreferencesUtil.get(a, "city"));
    }
}
