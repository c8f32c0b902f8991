/*
 * Checks three catalogue and cart rules in isolation. Two tests fill the JiajuIns singleton
 * directly through the local catalogue builder. They exercise its type and key lookups, and the
 * cart adapter's plus button for a product not marked bookable. The other two start the stub
 * servers, open the main screen through JiajuTest.catalogue and drive the city picker dialogs,
 * then read the stored city and the cart singleton. The singletons outlive a single test, so each
 * test loads or clears them before use.
 */
package com.ralbelia.client.jiaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestServers;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.jiaju.jiajucart.adapter.CartsJiajuAdapter;
import com.ralbelia.client.jiaju.jiajufragment.bean.JiajuIns;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType2;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType3;
import com.ralbelia.client.laidian.LaidianTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.BackendServer;

/** Issue 8 rules: JiajuIns lookups, the cart plus refusal, the city switch confirmation. */
@RunWith(RobolectricTestRunner.class)
public class JiajuRulesTest {

    /**
     * Builds a bare product with a fixed price of 1000. With no tags given, tags becomes an empty
     * list rather than null.
     */
    private static NetJiajuProduct product(String pid, String name, int bookable, String... tags) {
        NetJiajuProduct p = new NetJiajuProduct();
        p.pid = pid;
        p.name = name;
        p.price = 1000;
        p.is_bookable = bookable;
        p.tags = Arrays.asList(tags);
        return p;
    }

    /**
     * Replaces the singleton's type tree and product list. It loads one room, 客厅, holding one
     * type3, 沙发, and three products, of which only p1 has is_bookable set. Callers that only need
     * this side effect may ignore the returned instance.
     */
    private static JiajuIns catalogue() {
        NetJiajuType3 sofa = new NetJiajuType3();
        sofa.name = "沙发";
        NetJiajuType2 room = new NetJiajuType2();
        room.name = "客厅";
        room.type3 = new ArrayList<>(Arrays.asList(sofa));
        JiajuIns ins = JiajuIns.getInstance();
        ins.setType(new ArrayList<>(Arrays.asList(room)));
        ins.setProducts(new ArrayList<>(Arrays.asList(product("p1", "布艺沙发", 1, "客厅", "沙发"),
                product("p2", "沙发垫", 0), product("p3", "茶几", 0, "客厅"))));
        return ins;
    }

    @Test
    public void type3LookupAndKeySearchWithoutDuplicatePids() {
        JiajuIns ins = catalogue();
        assertEquals("沙发", ins.getType3("客厅").get(0).getName());
        // An unknown type2 name yields an empty list, not null.
        assertTrue(ins.getType3("卧室").isEmpty());
        // p1 matches by type name, by tag and by name; p2 by name only
        List<NetJiajuProduct> found = ins.getProductUsingKey("沙发");
        // p3, tagged only 客厅, is not returned. p1 appears once although it matches three ways.
        assertEquals(2, found.size());
        assertEquals("p1", found.get(0).getPid());
        assertEquals("p2", found.get(1).getPid());
        // An empty key returns no products rather than the whole list.
        assertTrue(ins.getProductUsingKey("").isEmpty());
    }

    @Test
    public void cartPlusRefusedForUnbookableProduct() {
        Context app = RuntimeEnvironment.getApplication();
        // Loads the products into the singleton before the cart row for p2 is built; the returned
        // instance is not needed.
        catalogue();
        CartJiaju cart = CartJiaju.getInstance();
        // The cart singleton may still hold lines from earlier tests, so it is emptied before the
        // single p2 line goes in.
        cart.clear(app);
        cart.put(new CartItem("p2", "", "沙发垫", 1000, 0, 1, 0), app);
        final List<String> added = new ArrayList<>();
        CartsJiajuAdapter adapter = new CartsJiajuAdapter(app, new CartsJiajuAdapter.CartItemClickLisenter() {
            public void addClick(String pid) { added.add(pid); }
            public void delClick(String pid) { }
            public void clear() { }
        });
        FrameLayout parent = new FrameLayout(app);
        adapter.getView(0, null, parent).findViewById(R.id.tv_add).performClick();
        assertEquals(1, cart.get("p2").num);
        assertEquals("产品已被抢购一空且不可预订,请选择其他商品继续抢购", ShadowToast.getTextOfLatestToast());
        assertTrue(added.isEmpty()); // the bookable plus is JiajuTest's popup step
    }

    /**
     * Opens the city list, waits for an AlertDialog whose list view exists, taps entry which and
     * drains the main looper. It then returns the newest dialog, which callers treat as the
     * question asked before the cart is emptied.
     */
    private static AlertDialog pickCity(MainActivity main, int which) {
        main.findViewById(R.id.tv_select_location).performClick();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void citySwitchAsksBeforeEmptyingCart() {
        TestServers.start();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.save(app, "city", "潍坊市");
        MainActivity main = JiajuTest.catalogue();
        CartJiaju.getInstance().clear(app);
        // A cart that is not empty is what makes the city switch ask first.
        CartJiaju.getInstance().put(new CartItem("j1001", "", "布艺沙发", 259900, 0, 1, 1), app);

        // Declining keeps both the stored city and the cart line.
        pickCity(main, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("潍坊市", SharedPreferencesUtil.get(app, "city"));
        assertTrue(!CartJiaju.getInstance().isEmpty());

        // Confirming the same entry stores 青岛市, empties the cart and reloads the catalogue for the
        // new city, which has one type2.
        pickCity(main, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("青岛市", SharedPreferencesUtil.get(app, "city"));
        assertTrue(CartJiaju.getInstance().isEmpty());
        final RecyclerView type2s = main.findViewById(R.id.rv_type2s);
        TestUtil.waitFor(() -> type2s.getAdapter().getItemCount() == 1); // 青岛市: 书房
    }

    @Test
    public void cityReplyWithoutAListOffersTheFallbackCities() {
        TestServers.start();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.save(app, "city", "潍坊市");
        MainActivity main = JiajuTest.catalogue();
        // The stub leaves the city list out of its next reply only. The picker still offers a
        // list, and entry 1 of it stores 济南市.
        BackendServer.leaveOutCitiesOnce();
        main.findViewById(R.id.tv_select_location).performClick();
        LaidianTestSupport.waitAlert().getListView().performItemClick(null, 1, 1);
        assertEquals("济南市", SharedPreferencesUtil.get(app, "city"));
    }
}
