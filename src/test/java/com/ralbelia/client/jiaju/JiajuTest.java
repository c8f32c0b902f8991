/*
 * Drives the furniture tab from the main screen against the stub server. It covers the type2 and
 * type3 catalogue lists that open the product screen, the product grid with its cart bar, popup
 * and order button, and the search screen. Each test starts the servers, stores 潍坊市 as the city
 * and empties the cart singleton. The static catalogue helper is also used by JiajuRulesTest.
 * Started activities are read back as intents and then built by hand, so screen changes are
 * checked through the next started intent.
 */
package com.ralbelia.client.jiaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestServers;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.jiaju.jiajuactivity.JiajuProductActivity;
import com.ralbelia.client.jiaju.jiajuactivity.JiajuSearchActivity;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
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

/** Issue 8 jobs 1-3: catalogue tab, product grid with cart, search; from the main screen on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class JiajuTest {
    private Context app;

    /**
     * Runs before each test, so the city and cart start the same whatever an earlier test left
     * behind.
     */
    @Before
    public void setUp() {
        TestServers.start();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.save(app, "city", "潍坊市");
        CartJiaju.getInstance().clear(app);
    }

    /** Main screen with the jiaju tab chosen and its catalogue loaded. */
    static MainActivity catalogue() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rdo_jiaju).performClick();
        final RecyclerView type2s = main.findViewById(R.id.rv_type2s);
        // Returns only once the stub's catalogue reply has filled the type2 list, so callers can
        // index into it at once.
        TestUtil.waitFor(() -> type2s.getAdapter().getItemCount() > 0);
        return main;
    }

    static void click(RecyclerView rv, int position) {
        // The first idle lets pending layout create the view holder. The second runs whatever the
        // click posted before the caller reads the lists again.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Pops the next intent started anywhere in the app. It gives null when nothing was started
        // since the last call, as the search test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<NetJiajuProduct> products(Intent intent) {
        // The product screen receives its list as a serializable ArrayList under the key product,
        // and the cast is unchecked.
        return (ArrayList<NetJiajuProduct>) intent.getSerializableExtra("product");
    }

    @Test
    public void catalogueType2DrivesType3AndOpensProducts() {
        MainActivity main = catalogue();
        RecyclerView type2s = main.findViewById(R.id.rv_type2s);
        RecyclerView type3s = main.findViewById(R.id.rv_type3s);
        // There are two type2s, and the type3 list already shows the children of the first one
        // before any click.
        assertEquals(2, type2s.getAdapter().getItemCount());
        assertEquals(2, type3s.getAdapter().getItemCount()); // 客厅: 沙发, 茶几
        click(type2s, 1);
        assertEquals(1, type3s.getAdapter().getItemCount()); // 卧室: 床
        click(type3s, 0);
        Intent intent = next();
        assertEquals(JiajuProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("床", intent.getStringExtra("name"));
        assertEquals("j1003", products(intent).get(0).getPid());
        // The search box takes no input here; a click starts the search screen.
        main.findViewById(R.id.et_search).performClick();
        assertEquals(JiajuSearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void productGridCartPopupAndOrder() {
        MainActivity main = catalogue();
        click((RecyclerView) main.findViewById(R.id.rv_type3s), 0); // 沙发
        // The intent for 沙发 taken from the catalogue click is built into the product screen by
        // hand.
        Activity products = Robolectric.buildActivity(JiajuProductActivity.class, next()).setup().get();
        RecyclerView grid = products.findViewById(R.id.jiaju_product_ryv);
        View bar = products.findViewById(R.id.jiaju_product_showorder);
        // The cart bar stays hidden while the cart is empty.
        assertEquals(View.GONE, bar.getVisibility());
        // Lets the grid lay out so the first view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jiaju_item_add).performClick();
        assertEquals(1, CartJiaju.getInstance().mTotalNum);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // One unit at 259900 shows through the same money formatter the screen uses.
        assertEquals(CommonUtil.getMoney(259900),
                ((TextView) products.findViewById(R.id.jiaju_product_cart)).getText().toString());

        bar.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_add).performClick(); // bookable: plus works
        assertEquals(2, CartJiaju.getInstance().mTotalNum);
        assertEquals(CommonUtil.getMoney(2 * 259900),
                ((TextView) products.findViewById(R.id.jiaju_product_cart)).getText().toString());

        View order = products.findViewById(R.id.jiaju_product_make_order);
        // With no stored mid the order button sends the user to login first. Once a mid is saved,
        // the same button starts the confirm screen with order type 2.
        order.performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        SharedPreferencesUtil.save(app, "mid", "m1");
        order.performClick();
        Intent confirm = next();
        assertEquals(ConfirmOrder2Activity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(2, confirm.getIntExtra("orderType", 0));

        // An intent without the product extra leaves the grid empty and shows the fixed empty
        // message.
        Activity empty = Robolectric.buildActivity(JiajuProductActivity.class,
                new Intent(app, JiajuProductActivity.class)).setup().get();
        TextView emptyText = empty.findViewById(R.id.jiaju_product_empty);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals("对不起,没有相关产品展示", emptyText.getText().toString());
    }

    /**
     * Searches depth first and returns the first ListView in pre-order, or null when the tree
     * holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void searchFindsByKeyAndTellsEmptyKey() {
        MainActivity main = catalogue();
        main.findViewById(R.id.et_search).performClick();
        Activity search = Robolectric.buildActivity(JiajuSearchActivity.class, next()).setup().get();
        // An empty key shows a toast and starts nothing, which next reports as null.
        search.findViewById(R.id.jiaju_search_btn).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());
        ((EditText) search.findViewById(R.id.jiaju_search_key)).setText("沙发");
        // With 沙发 the search hands exactly one product, j1001, to the product screen.
        search.findViewById(R.id.jiaju_search_btn).performClick();
        Intent intent = next();
        assertEquals(JiajuProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, products(intent).size());
        assertEquals("j1001", products(intent).get(0).getPid());
    }
}
