/*
 * Exercises the laidian catalogue tab of MainActivity with the stub backend. The type list, the
 * carousel posters and the search box open the product or search screens with the right products.
 * The city selector asks before emptying a filled cart, and falls back to a built-in city list
 * when the reply has none. On a fresh install it takes the city from location, and it is hidden
 * for shop users. Every test starts from reset, so the cart and the catalogue singleton begin
 * empty.
 */
package com.ralbelia.client.laidian;

import static com.ralbelia.client.laidian.LaidianTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.laidian.products.ProductIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaidianMainFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test so Cart and ProductIns, both singletons, start empty.
        reset();
    }

    @Test
    public void typesPostersAndSearchOpenTheirScreens() {
        MainActivity a = openLaidian();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.product_list);
        assertEquals(4, list.getAdapter().getItemCount()); // carousel, type bar, 水果, 粮油
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_types1)).getAdapter().getItemCount());

        // Clicking a product type opens LaidianProductActivity, titled by the type path (parent
        // then child) and holding only that type's products.
        click(list, "苹果");
        Intent apples = shadowOf(a).getNextStartedActivity();
        assertEquals(LaidianProductActivity.class.getName(), apples.getComponent().getClassName());
        assertEquals("水果,苹果", apples.getStringExtra("name"));
        assertEquals("c1001", pids(apples));

        final ViewPager pager = (ViewPager) a.findViewById(R.id.viPgr_carousel_figure);
        // Carousel pages appear only after the poster data loads, so the test waits for both.
        TestUtil.waitFor(() -> pager.getChildCount() == 2);
        // Collected in a set because the order of the pager's children is not checked; each entry
        // joins the poster's name and its product ids.
        Set<String> posters = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            pager.getChildAt(i).performClick();
            Intent poster = shadowOf(a).getNextStartedActivity();
            posters.add(poster.getStringExtra("name") + "=" + pids(poster));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("水果=c1001,c1002", "粮油,大米=c1003")), posters);

        // Picking 粮油 in the first bar shows the second bar and marks 粮油 there in the main colour.
        click(a.findViewById(R.id.rv_types), "粮油");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_types1).getVisibility());
        assertEquals(ContextCompat.getColor(a, R.color.main),
                ((TextView) waitText(a.findViewById(R.id.rv_types1), "粮油")).getCurrentTextColor());

        a.findViewById(R.id.et_search).performClick();
        assertEquals(ProductSearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void citySwitchAsksBeforeEmptyingAFilledCart() {
        MainActivity a = openLaidian();
        // Any item in the cart makes a city switch ask first.
        Cart.getInstance().put(new CartItem("c1001", "", "红富士苹果", 1000, 0, 1, 50), a);
        View selector = a.findViewById(R.id.tv_select_location);

        selector.performClick();
        // Picks row 1 of the city list; with a filled cart, a confirm alert follows.
        waitAlert().getListView().performItemClick(null, 1, 1);
        // Declining keeps both the city and the cart.
        waitAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("潍坊市", SharedPreferencesUtil.get(a, "city"));
        assertFalse(Cart.getInstance().isEmpty());

        selector.performClick();
        waitAlert().getListView().performItemClick(null, 1, 1);
        // Accepting switches to 青岛市, empties the cart and reloads the catalogue, whose first type
        // then becomes 海产.
        waitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> "青岛市".equals(SharedPreferencesUtil.get(a, "city")));
        assertEquals(0, Cart.getInstance().mTotalNum);
        TestUtil.waitFor(() -> "海产".equals(ProductIns.getInstance().getAllType2("laidian").get(0).getName()));

        selector.performClick(); // empty cart: switches at once
        // Row 0 is 潍坊市; with no confirm step, the city is saved before performItemClick returns.
        waitAlert().getListView().performItemClick(null, 0, 0);
        assertEquals("潍坊市", SharedPreferencesUtil.get(a, "city"));
        TestUtil.waitFor(() -> "水果".equals(ProductIns.getInstance().getAllType2("laidian").get(0).getName()));
    }

    @Test
    public void cityReplyWithoutAListOffersTheFallbackCities() {
        MainActivity a = openLaidian();
        // The next city reply lacks its list, so the selector offers the built-in cities, where
        // row 1 is 济南市.
        BackendServer.leaveOutCitiesOnce();
        a.findViewById(R.id.tv_select_location).performClick();
        waitAlert().getListView().performItemClick(null, 1, 1);
        assertEquals("济南市", SharedPreferencesUtil.get(a, "city"));
    }

    @Test
    public void freshInstallLocatesTheCityAndShowsItsCatalogue() {
        // No city is saved, so the tab must derive one from this location before loading products.
        TestUtil.locate(36.708, 119.162);
        MainActivity a = openTab("LaidianFragment", null);
        TestUtil.waitFor(() -> ProductIns.getInstance().getmProduct() != null);
        assertEquals("潍坊市", SharedPreferencesUtil.get(a, "city"));
        assertEquals("水果", ProductIns.getInstance().getAllType2("laidian").get(0).getName());
    }

    @Test
    public void citySelectorHiddenForShopUsers() {
        // Saved before the activity starts, so the tab sees the shop user type when it is created.
        SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "user_type", "dshop");
        MainActivity a = openLaidian();
        assertEquals(View.GONE, a.findViewById(R.id.tv_select_location).getVisibility());
    }
}
