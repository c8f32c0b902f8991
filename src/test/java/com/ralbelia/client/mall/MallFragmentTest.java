/*
 * Tests the mall tab of MainActivity with the stub servers. The first test covers the diancan
 * catalogue grouped by category, adding to the cart and the cart popup. It also covers the login
 * gate before ordering, the kitchen picker and the product detail screen. The second test checks
 * that the tab loads once a location arrives when none is stored. Each test clears both the Cart
 * singleton, through reset, and the application cart this tab uses.
 */
package com.ralbelia.client.mall;

import static com.ralbelia.client.laidian.LaidianTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.kitchen.KitchenSelectActivity;
import com.ralbelia.client.laidian.ProductDetailActivity;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.mall.bean.MallType;
import com.ralbelia.client.order.confirmorder.ConfirmOrder2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
        // The mall tab keeps its own cart in HclzApplication, which reset does not clear.
        HclzApplication.getCart().clear();
    }

    /**
     * Builds a fresh row for a list position with getView and clicks the view with the given id;
     * the row is bound to that item, so the click acts on it like a shown row.
     */
    private static void tap(ListView list, int row, int id) {
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
    }

    @Test
    public void diancanProductsByCategoryCartOrderPartnerAndDetail() {
        // A stored position lets the tab load at once without waiting for a location.
        SharedPreferencesUtil.save(app, "latitude", "36.708");
        SharedPreferencesUtil.save(app, "longitude", "119.162");
        MainActivity a = openTab("MallFragment", null);
        final ListView products = (ListView) a.findViewById(R.id.lv_products);
        // The adapter is set only once the products have arrived.
        TestUtil.waitFor(() -> products.getAdapter() != null);
        // only "diancan" products, under the "diancan" categories: 快餐 [黄焖鸡米饭], 面食 [牛肉拉面]
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_types)).getAdapter().getCount());
        // Two category headers, each followed by its one product: 快餐, 黄焖鸡米饭, 面食, 牛肉拉面.
        assertEquals(4, products.getAdapter().getCount());
        assertEquals("面食", ((MallType.Type1Entity.Type2Entity) products.getAdapter().getItem(2)).getName());
        assertEquals("牛肉拉面", ((Product) products.getAdapter().getItem(3)).getName());

        // Two of 黄焖鸡米饭 at row 1 and one 牛肉拉面 at row 3.
        tap(products, 1, R.id.tv_add);
        tap(products, 1, R.id.tv_add);
        tap(products, 3, R.id.tv_add);
        assertEquals("52.00", ((TextView) a.findViewById(R.id.tv_cart)).getText().toString());
        a.findViewById(R.id.ll_shop_cart).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Two cart lines, one for each distinct product.
        assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.base_lv_carts)).getAdapter().getCount());
        popup.dismiss();

        a.findViewById(R.id.tv_make_order).performClick();
        // Without a mid saved, ordering opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesUtil.save(app, "mid", "m1");
        a.findViewById(R.id.tv_make_order).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmOrder2Activity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("orderType", 0));
        // The order intent also names the kitchen, d1001, in its did extra.
        assertEquals("d1001", order.getStringExtra("did"));

        // The header's right button opens KitchenSelectActivity.
        a.findViewById(R.id.txt_comm_head_rght).performClick();
        assertEquals(KitchenSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Tapping the picture in row 1 opens its detail, whose picture list starts with the image
        // of product c1004.
        tap(products, 1, R.id.iv_pic);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringArrayListExtra("product_pics").get(0).endsWith("/img/c1004.png"));
        // The detail screen shows the product name as its title and one view per picture URL.
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class, detail).setup().get();
        assertEquals("黄焖鸡米饭", ((TextView) d.findViewById(R.id.tv_comm_head_title)).getText().toString());
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.laidian_ll_pics)).getChildCount());
    }

    @Test
    public void withoutStoredPositionLoadsAfterAFix() {
        // No latitude or longitude is saved here, so the list loads only after this location
        // arrives.
        TestUtil.locate(36.708, 119.162);
        MainActivity a = openTab("MallFragment", null);
        final ListView types = (ListView) a.findViewById(R.id.lv_types);
        TestUtil.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
    }
}
