/*
 * Covers LaidianProductActivity and ProductSearchActivity. The tests add products from the grid,
 * then edit and clear the cart through its popup. They check the login gate before an order and
 * the header button that returns to the catalogue. They also check the stock rule for products
 * that cannot be booked, and search by type, tag and name. Cart totals are read as text from
 * tv_cart, and every test begins from reset.
 */
package com.ralbelia.client.laidian;

import static com.ralbelia.client.laidian.LaidianTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.products.ProductIns;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.order.confirmorder.ConfirmOrder2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaidianProductActivityTest {

    /**
     * The Robolectric application context, used to write the preferences the screens read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Clicks the view with the given id in one grid row, after waiting until the RecyclerView has
     * bound that row, since rows exist only after layout.
     */
    private static void tap(LaidianProductActivity p, int row, int id) {
        final RecyclerView grid = (RecyclerView) p.findViewById(R.id.product_list);
        TestUtil.waitFor(() -> grid.findViewHolderForAdapterPosition(row) != null);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        // Waits until the grid finishes any layout the click started, so the next tap finds
        // settled view holders.
        TestUtil.waitFor(() -> !grid.isComputingLayout());
    }

    private static String total(LaidianProductActivity p) {
        // The cart total as shown, with two decimals, for example 22.50.
        return ((TextView) p.findViewById(R.id.tv_cart)).getText().toString();
    }

    @Test
    public void gridCartPopupOrderAndBackToCatalogue() {
        SharedPreferencesUtil.save(app, "user_type", "cshop"); // price tier 2
        MainActivity main = openLaidian();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.product_list);
        // Position 2 is the first type row, after the carousel and the type bar.
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        click(list.findViewHolderForAdapterPosition(2).itemView, "水果"); // the type row, not the bar
        LaidianProductActivity p = Robolectric.buildActivity(LaidianProductActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("水果", ((TextView) p.findViewById(R.id.tv_comm_head_title)).getText().toString());
        assertEquals(3, ((RecyclerView) p.findViewById(R.id.product_list)).getAdapter().getItemCount()); // + footer

        // Two units of the first product at 9.00 and one of the second at 4.50, at the tier 2
        // prices.
        tap(p, 0, R.id.laidian_tv_add);
        tap(p, 0, R.id.laidian_tv_add);
        tap(p, 1, R.id.laidian_tv_add);
        assertEquals(3, Cart.getInstance().mTotalNum);
        assertEquals("22.50", total(p)); // 2 x 9.00 + 4.50

        p.findViewById(R.id.ll_shop_cart).performClick();
        // The cart popup is the latest PopupWindow shown in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView carts = (ListView) popup.getContentView().findViewById(R.id.base_lv_carts);
        assertEquals(2, carts.getAdapter().getCount());
        // getView with no recycled view builds a fresh row for that cart line, so its buttons act
        // on the cart; removing one of the two 9.00 units leaves 13.50.
        carts.getAdapter().getView(0, null, carts).findViewById(R.id.laidian_tv_del).performClick();
        assertEquals("13.50", total(p));
        carts.getAdapter().getView(1, null, carts).findViewById(R.id.laidian_tv_add).performClick();
        assertEquals("18.00", total(p));
        // Clearing empties the cart, closes the popup and hides the order bar.
        popup.getContentView().findViewById(R.id.base_tv_carts_clear).performClick();
        assertTrue(Cart.getInstance().isEmpty());
        assertFalse(popup.isShowing());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.ll_showorder).getVisibility());

        tap(p, 0, R.id.laidian_tv_add);
        // With no mid saved, ordering leads to LoginActivity instead of the order screen.
        p.findViewById(R.id.tv_make_order).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesUtil.save(app, "mid", "m1");
        p.findViewById(R.id.tv_make_order).performClick();
        Intent order = shadowOf(p).getNextStartedActivity();
        assertEquals(ConfirmOrder2Activity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("orderType", 0));

        // The header's right button drops the loaded catalogue and the cart, reopens MainActivity
        // on the laidian tab and finishes this screen.
        p.findViewById(R.id.txt_comm_head_rght).performClick();
        assertNull(ProductIns.getInstance().getmProduct());
        assertTrue(Cart.getInstance().isEmpty());
        assertEquals("LaidianFragment", shadowOf(p).getNextStartedActivity().getStringExtra("fragment"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void cartTotalsSubtractDeltasAndStockLimitsUnbookableProducts() {
        // A costs 500 in its last price slot with a delta of 50, has stock 1 and cannot be booked;
        // B costs 300, has no stock and can be booked.
        ArrayList<Product.Product2sEntity> products = new Gson().fromJson(
                "[{pid:'x1',name:'A',price:[0,0,0,500],price_delta:50,inventory:1,is_bookable:0},"
                        + "{pid:'x2',name:'B',price:[0,0,0,300],inventory:0,is_bookable:1}]",
                new TypeToken<ArrayList<Product.Product2sEntity>>() {
                }.getType());
        Product all = new Product();
        all.setProduct2s(products);
        // The same list is loaded into ProductIns and passed as the products extra.
        ProductIns.getInstance().setProducts(all);
        LaidianProductActivity p = Robolectric.buildActivity(LaidianProductActivity.class,
                new Intent(app, LaidianProductActivity.class).putExtra("products", products)).setup().get();

        tap(p, 0, R.id.laidian_tv_add);
        tap(p, 0, R.id.laidian_tv_add); // stock 1, not bookable
        // The second add of A is refused with this toast, so A stays at one unit.
        assertEquals("产品已被抢购一空且不可预订,请选择其他商品继续抢购", ShadowToast.getTextOfLatestToast());
        tap(p, 1, R.id.laidian_tv_add); // no stock, bookable
        tap(p, 1, R.id.laidian_tv_add);
        // One A and two B: zero stock does not block a product that can be booked.
        assertEquals(3, Cart.getInstance().mTotalNum);
        assertEquals("10.50", total(p)); // 5.00 - 0.50 + 2 x 3.00
        tap(p, 0, R.id.laidian_tv_del);
        // Removing the only A takes away 5.00 − 0.50, leaving the two B units at 6.00.
        assertEquals("6.00", total(p));
    }

    @Test
    public void searchFindsByTypeTagAndNameAndTellsAnEmptyKey() {
        MainActivity main = openLaidian();
        main.findViewById(R.id.tv_btnsearch).performClick();
        ProductSearchActivity s = Robolectric.buildActivity(ProductSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // An empty key shows a toast and starts no screen.
        s.findViewById(R.id.laidian_tv_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        ((TextView) s.findViewById(R.id.laidian_et_search)).setText("米"); // type 大米, name 黄焖鸡米饭
        s.findViewById(R.id.laidian_tv_search).performClick();
        Intent found = shadowOf(s).getNextStartedActivity();
        assertEquals(LaidianProductActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("c1003,c1004", pids(found));
        ((TextView) s.findViewById(R.id.laidian_et_search)).setText("香蕉"); // type, tag and name at once
        s.findViewById(R.id.laidian_tv_search).performClick();
        // A product that matches by type, tag and name at once is listed only once.
        assertEquals("c1002", pids(shadowOf(s).getNextStartedActivity()));
    }
}
