/*
 * Drives the order confirmation screens under Robolectric against the local test server. It checks
 * the totals, coupons, freight, address, partner binding, stock refusal and payment amount they
 * show. Each test fills HclzApplication's cart through OrderTestSupport.kitchenCart, logs a user
 * in with OrderTestSupport.login where the server is needed, opens ConfirmOrderActivity through
 * kitchenOrder and reads the views through text. Coupons are chosen through pickCoupon, and
 * screens the activity launches are read back with started or
 * shadowOf(...).getNextStartedActivity. The letter prefixes fix the run order under
 * NAME_ASCENDING, so the committing tests d to f come after a to c.
 */
package com.ralbelia.client.order;

import static com.ralbelia.client.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Address;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.kitchen.ConfirmOrderActivity;
import com.ralbelia.client.kitchen.SelectPayMethodActivity;
import com.ralbelia.client.me.BindHehuorenActivity;
import com.ralbelia.client.me.MyAddressActivity;
import com.ralbelia.client.order.confirmorder.ConfirmOrder2Activity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Order confirmation on the stub server. Commits use up coupons, so they run last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfirmOrderActivityTest {

    /**
     * Five prices in cents for the kitchen cart. The asserted totals show priceNum choosing the
     * entry: priceNum 4 takes the fifth, 2700, so two portions make 5400, shown as 54.00. priceNum
     * 3 takes the fourth, 2800, which gives 56.00.
     */
    private static final String GONGBAO = "[3200,2400,2600,2800,2700]";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the current text of a TextView by id; the tests compare these strings exactly,
     * currency sign and two decimals included.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the kitchen confirm screen as InKitchenFragment does and waits for the request chain. */
    private Activity kitchenOrder() {
        // The extras mirror a kitchen order; cid k1001 is also the kitchen that the partner
        // binding in test d hands back.
        Intent i = new Intent(app, ConfirmOrderActivity.class)
                .putExtra("orderType", 0).putExtra("eatType", 1).putExtra("priceNum", 4).putExtra("cid", "k1001");
        Activity a = Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup().get();
        // The screen counts as ready once the address line is filled and the latest dialog is no
        // longer showing; prices or coupons read earlier could still be empty.
        waitFor(() -> text(a, R.id.tv_address).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /**
     * Opens the coupon list, waits for its dialog, then clicks the row at position. The row view
     * is built from the adapter so the item-click listener receives a real view.
     */
    private static void pickCoupon(Activity a, int position) {
        a.findViewById(R.id.ll_select_coupon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /**
     * Takes the intent the given activity started last, checks that it targets
     * ConfirmOrder2Activity, and builds that screen from the same intent, so it sees the extras
     * startMe put there.
     */
    private static Activity started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ConfirmOrder2Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ConfirmOrder2Activity.class, next).setup().get();
    }

    /**
     * Three carts hold different goods, so each screen's total shows which cart it read. The
     * kitchen cart has two dishes at 2700 cents, Cart has two apples at 1000 cents (20.00) and
     * CartJiaju has one sofa at 259900 cents (2599.00). Totals are asserted right after setup,
     * with no login and no waiting.
     */
    @Test
    public void a_eachCallerOrdersItsOwnCart() {
        OrderTestSupport.kitchenCart("p1101", "宫保鸡丁", GONGBAO, 2);
        Cart.getInstance().clear(app);
        Cart.getInstance().put(new CartItem("c1001", "", "红富士苹果", 1000, 0, 2, 50), app);
        CartJiaju.getInstance().clear(app);
        CartJiaju.getInstance().put(new CartItem("j1001", "", "布艺沙发", 259900, 0, 1, 1), app);

        Intent kitchen = new Intent(app, ConfirmOrderActivity.class).putExtra("orderType", 0).putExtra("priceNum", 4);
        Activity k = Robolectric.buildActivity(ConfirmOrderActivity.class, kitchen).setup().get();
        assertEquals("共2件，合计¥54.00", text(k, R.id.tv_totalPrice));
        // orderType 1 with a did still reads HclzApplication's cart, now at priceNum 3: 2800 × 2 =
        // 5600, shown as 56.00.
        Intent mall = new Intent(app, ConfirmOrder2Activity.class).putExtra("orderType", 1).putExtra("priceNum", 3).putExtra("did", "d1001");
        assertEquals("共2件，合计¥56.00", text(Robolectric.buildActivity(ConfirmOrder2Activity.class, mall).setup().get(), R.id.tv_totalPrice));
        // startMe with 1 opens the second screen on Cart (2 × 1000 = 20.00); with 2 it uses
        // CartJiaju (1 × 259900 = 2599.00).
        ConfirmOrder2Activity.startMe(k, 1);
        assertEquals("共2件，合计¥20.00", text(started(k), R.id.tv_totalPrice));
        ConfirmOrder2Activity.startMe(k, 2);
        assertEquals("共1件，合计¥2599.00", text(started(k), R.id.tv_totalPrice));
    }

    /**
     * Discounts replace each other instead of adding up: goods 54.00 plus freight 8.00 is 62.00,
     * less only the chosen coupon. The 10% coupon is taken from the goods alone, so it gives 5.40
     * rather than 6.20 of 62.00. Choosing the coupon already in use only raises a toast and leaves
     * 56.00.
     */
    @Test
    public void b_oneCouponAtATimeOfEachType() throws Exception {
        OrderTestSupport.login("13800000001");
        OrderTestSupport.kitchenCart("p1101", "宫保鸡丁", GONGBAO, 2);     // 54.00 + freight 8.00
        Activity a = kitchenOrder();
        // The first coupon's discount can arrive after the screen counts as ready, so it is
        // awaited separately.
        waitFor(() -> text(a, R.id.tv_coupon_cut).length() > 0);
        assertEquals("运费¥8.00", text(a, R.id.tv_yunfei));
        assertEquals("-¥5.00", text(a, R.id.tv_coupon_cut));             // first coupon: type 1, 5.00
        assertEquals("¥57.00", text(a, R.id.tv_actual_pay));
        pickCoupon(a, 1);                                                  // type 2: 10% of 54.00
        assertEquals("-¥5.40", text(a, R.id.tv_coupon_cut));
        assertEquals("¥56.60", text(a, R.id.tv_actual_pay));
        pickCoupon(a, 2);                                                  // type 3: 6.00 off over 30.00
        assertEquals("-¥6.00", text(a, R.id.tv_coupon_cut));
        assertEquals("¥56.00", text(a, R.id.tv_actual_pay));
        pickCoupon(a, 2);
        assertEquals("已使用优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals("¥56.00", text(a, R.id.tv_actual_pay));
    }

    /**
     * A percentage discount is capped, so 12.80 becomes 10.00. Goods over 99.00 carry no freight,
     * which gives 128.00 - 10.00 = 118.00. A fixed coupon larger than the goods cuts them only to
     * zero, and the 8.00 freight is still paid.
     */
    @Test
    public void c_capsMinimumsAndFreightThreshold() throws Exception {
        OrderTestSupport.login("13800000001");
        OrderTestSupport.kitchenCart("p1301", "朝天锅", "[3600,2800,3000,3300,3200]", 4);  // 128.00
        Activity a = kitchenOrder();
        pickCoupon(a, 1);                                                  // 10% is 12.80, capped at 10.00
        assertEquals("-¥10.00", text(a, R.id.tv_coupon_cut));
        assertEquals("", text(a, R.id.tv_yunfei));                        // over 99.00: no freight
        assertEquals("¥118.00", text(a, R.id.tv_actual_pay));

        OrderTestSupport.kitchenCart("p1103", "米饭", "[300,150,180,200,200]", 1);        // 2.00
        Activity small = kitchenOrder();
        waitFor(() -> text(small, R.id.tv_coupon_cut).length() > 0);
        assertEquals("-¥2.00", text(small, R.id.tv_coupon_cut));         // 5.00 coupon capped at the total
        assertEquals("¥8.00", text(small, R.id.tv_actual_pay));           // 0 plus freight
        small.findViewById(R.id.ll_select_coupon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Only one coupon is offered for a 2.00 order, so the 6.00-off-over-30.00 coupon seen in
        // test b is left out of the list.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    /**
     * Walks one whole order. The default address is replaced by one returned from
     * MyAddressActivity with result code 100. A first commit asks for partner binding, and a
     * kitchen comes back from BindHehuorenActivity with code 400. A second commit empties the cart
     * and opens payment for 54.00 + 8.00 - 5.00 = 57.00.
     */
    @Test
    public void d_normalUserPicksAddressBindsPartnerCommitsAndPays() throws Exception {
        OrderTestSupport.login("13800000001");
        OrderTestSupport.kitchenCart("p1101", "宫保鸡丁", GONGBAO, 2);
        Activity a = kitchenOrder();
        assertEquals("潍坊市奎文区东风东街100号", text(a, R.id.tv_address));  // the default address
        assertEquals(View.GONE, a.findViewById(R.id.ll_kitchen).getVisibility());
        a.findViewById(R.id.ll_address).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), pick.getComponent().getClassName());
        Address other = new Gson().fromJson("{addressid:'a102',name:'李四',phone:'13900000009',address:'潍坊市潍城区胜利西街50号'}", Address.class);
        shadowOf(a).receiveResult(pick, 100, new Intent().putExtra("address", other));
        assertEquals("李四 13900000009 潍坊市潍城区胜利西街50号",
                text(a, R.id.tv_name) + " " + text(a, R.id.tv_phone) + " " + text(a, R.id.tv_address));

        // The first commit tap opens a confirmation dialog, and its positive button starts
        // BindHehuorenActivity.
        a.findViewById(R.id.tv_commit_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main thread, so the started intent is there to
        // read.
        ShadowLooper.idleMainLooper();
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(BindHehuorenActivity.class.getName(), bind.getComponent().getClassName());
        // An empty album_thumbnail checks that a kitchen without a picture still shows its title.
        Kitchen k = new Gson().fromJson("{cid:'k1001',title:'潍城小厨',album_thumbnail:[]}", Kitchen.class);  // no picture
        shadowOf(a).receiveResult(bind, 400, new Intent().putExtra("kitchen", k));
        assertEquals("潍城小厨", text(a, R.id.txt_name));

        // With a partner now bound, the second tap commits without a dialog; waitFor polls until
        // the activity finishes.
        a.findViewById(R.id.tv_commit_order).performClick();
        waitFor(a::isFinishing);
        assertTrue(HclzApplication.getCart().getList().isEmpty());
        // The payment screen is built from the intent the finished activity started, so the amount
        // it shows is the committed one.
        Activity pay = Robolectric.buildActivity(SelectPayMethodActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("¥57.00", text(pay, R.id.order_tv_amount));
        pay.findViewById(R.id.order_tv_pay).performClick();                // the stand-in answers unpaid
        waitFor(() -> text(pay, R.id.order_tv_pay_state).length() > 0);
        assertEquals("支付未完成", text(pay, R.id.order_tv_pay_state));
    }

    /**
     * Three portions are ordered while two are in stock. The commit is refused with a dialog
     * naming the dish and the count left, and the cart keeps its product.
     */
    @Test
    public void e_stockShortageShowsDialog() throws Exception {
        OrderTestSupport.login("13800000002");
        OrderTestSupport.kitchenCart("p1102", "红烧肉", "[4200,3200,3500,3800,3600]", 3);  // 2 in stock
        Activity a = kitchenOrder();
        a.findViewById(R.id.tv_commit_order).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("红烧肉 仅剩2件", message.getText().toString());
        assertEquals(1, HclzApplication.getCart().getList().size());
    }

    /**
     * Goods of 2.00 are fully covered by the coupon, so the amount handed to
     * SelectPayMethodActivity is 2.00 + 8.00 - 2.00 = 8.00. That amount travels as 800 cents in
     * payment_amount.
     */
    @Test
    public void f_couponCoversGoodsButFreightIsStillPaid() throws Exception {
        OrderTestSupport.login("13800000002");
        OrderTestSupport.kitchenCart("p1103", "米饭", "[300,150,180,200,200]", 1);   // 3.00 coupon covers 2.00
        Activity a = kitchenOrder();
        waitFor(() -> text(a, R.id.tv_coupon_cut).length() > 0);
        a.findViewById(R.id.tv_commit_order).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectPayMethodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(800, next.getIntExtra("payment_amount", 0));                 // the freight
    }
}
