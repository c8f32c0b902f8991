/*
 * Exercises the kitchen screen for kitchen k1001 against stub data. The open helper resets shared
 * state, sets the SanmiConfig.isHaiwai flag and builds the activity. It then waits until the
 * wanted fragment's menu list has an adapter. Tests click rows built straight from that adapter
 * and read totals off the page. The delivery test first seeds the application cart as an eat-in
 * cart, and the order helper stores a mid so the order button goes past login to the confirm
 * screen.
 */
package com.ralbelia.client.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Cart;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KitchenActivityTest {

    /**
     * Set by open and by the startMe test. order reads it to save the mid and to find the next
     * started intent.
     */
    private KitchenActivity activity;

    /** Opens kitchen k1001 and returns the page of the given fragment once its menu shows. */
    private View open(boolean delivery, Class<? extends Fragment> tab) {
        KitchenTests.reset();
        // The tests pair true with the delivery fragment and false with the eat-in fragment.
        SanmiConfig.isHaiwai = delivery;
        activity = Robolectric.buildActivity(KitchenActivity.class,
                new Intent().putExtra("cid", "k1001").putExtra("title", "潍城小厨")).setup().get();
        // A one-element array lets the lambda hand the found page back out.
        final View[] page = new View[1];
        TestUtil.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // If several fragments match, the last one with a view wins.
                if (tab.isInstance(f) && f.getView() != null) page[0] = f.getView();
            }
            // The page alone is not enough: the wait also needs the menu list's adapter, which
            // marks the menu as loaded.
            return page[0] != null && ((ListView) page[0].findViewById(R.id.lv_products)).getAdapter() != null;
        });
        return page[0];
    }

    private static void tap(ListAdapter adapter, int row, int id, ListView parent) {
        // Builds a fresh row with no convert view and clicks one of its children. Effects
        // therefore show in the cart and on the page, not in any row on screen.
        adapter.getView(row, null, parent).findViewById(id).performClick();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** With a stored mid the order button starts the confirm screen for this tab. */
    private void order(View page, int eatType, int priceNum) {
        // A stored mid is what makes the order button skip login.
        SharedPreferencesUtil.save(activity, "mid", "m10001");
        page.findViewById(R.id.tv_make_order).performClick();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(eatType, confirm.getIntExtra("eatType", 0));
        assertEquals(priceNum, confirm.getIntExtra("priceNum", 0));
        assertEquals("k1001", confirm.getStringExtra("cid"));
    }

    @Test
    public void eatInMenuAddsToCartAndOrders() {
        View page = open(false, InKitchenFragment.class);
        ListView products = (ListView) page.findViewById(R.id.lv_products);
        ListAdapter menu = products.getAdapter();
        assertEquals(5, menu.getCount()); // 热菜 + 2 dishes, 主食 + 1 (the hwjp type is left out)
        // The 主食 header sits at position 3, after the 热菜 header at 0 and its two dishes at 1 and
        // 2.
        assertEquals(3, ((com.ralbelia.client.kitchen.adapter.ProductAdapter) menu).getPosition("主食"));
        tap(menu, 1, R.id.tv_add, products);
        tap(menu, 1, R.id.tv_add, products);
        assertEquals("54.00", text(page, R.id.tv_cart)); // 2 x price[4] 2700
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_showorder).getVisibility());
        page.findViewById(R.id.tv_make_order).performClick(); // no stored mid: login first
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Eat-in orders carry eatType 1 and priceNum 4.
        order(page, 1, 4);
    }

    @Test
    public void deliveryMenuTakesOverTheCartAndOrders() {
        View page = open(true, GoHomeFragment.class);
        // Seeds the shared cart as three items of an eat-in order from this kitchen, to check that
        // a delivery add takes it over.
        Cart cart = HclzApplication.getCart();
        cart.setCartType("cshopmall");
        cart.setKitchenId("k1001");
        cart.setEatType(1); // an eat-in cart of this kitchen
        cart.setNum(3);
        ListView products = (ListView) page.findViewById(R.id.lv_products);
        assertEquals(2, products.getAdapter().getCount()); // 外卖套餐 + 单人套餐
        tap(products.getAdapter(), 1, R.id.tv_add, products);
        // The add switches the cart to eatType 2 and restarts its count at the one new item.
        assertEquals(2, cart.getEatType());
        assertEquals(1, cart.getNum());
        assertEquals("26.00", text(page, R.id.tv_cart)); // price[3]
        // Delivery orders carry eatType 2 and priceNum 3.
        order(page, 2, 3);
    }

    @Test
    public void startMeOpensWithoutExtras() {
        KitchenTests.reset();
        // The started intent carries no cid or title, so the header title comes out empty.
        KitchenActivity.startMe(Robolectric.buildActivity(Activity.class).setup().get());
        Intent bare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(KitchenActivity.class, bare).setup().get();
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_comm_head_title));
    }

    @Test
    public void cartPopupRemovesDownToZero() {
        View page = open(false, InKitchenFragment.class);
        ListView products = (ListView) page.findViewById(R.id.lv_products);
        ListAdapter menu = products.getAdapter();
        tap(menu, 1, R.id.tv_add, products);
        tap(menu, 1, R.id.tv_add, products);
        // Tapping the cart area shows the cart popup with one line per product.
        page.findViewById(R.id.ll_shop_cart).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lines = (ListView) popup.getContentView().findViewById(R.id.base_lv_carts);
        assertEquals("2", text(lines.getAdapter().getView(0, null, lines), R.id.tv_num));
        // One minus drops the line to one and halves the total from 54.00 to 27.00. It also
        // updates the menu row's count.
        tap(lines.getAdapter(), 0, R.id.tv_del, lines);
        assertEquals("27.00", text(page, R.id.tv_cart));
        assertEquals("1", text(menu.getView(1, null, products), R.id.tv_num));
        // The second minus empties the cart, closes the popup, hides the order bar and hides the
        // menu row's minus button.
        tap(lines.getAdapter(), 0, R.id.tv_del, lines);
        assertFalse(popup.isShowing());
        assertEquals(0, HclzApplication.getCart().getList().size());
        assertEquals(View.GONE, page.findViewById(R.id.ll_showorder).getVisibility());
        assertEquals(View.INVISIBLE, menu.getView(1, null, products).findViewById(R.id.tv_del).getVisibility());
    }
}
