/*
 * Checks three screens the order flow depends on: login, address choice and partner binding. The
 * login helper fills LoginActivity's fields and taps the button without waiting, so each test
 * decides what to await. The address and binding tests log in through OrderTestSupport. They check
 * the result codes, 100 and 400, and the extras that ConfirmOrderActivityTest feeds back into the
 * confirmation screen.
 */
package com.ralbelia.client.order;

import static com.ralbelia.client.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralbelia.client.R;
import com.ralbelia.client.TestServers;
import com.ralbelia.client.base.bean.Address;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.kitchen.KitchenSearchActivity;
import com.ralbelia.client.login.LoginActivity;
import com.ralbelia.client.me.BindHehuorenActivity;
import com.ralbelia.client.me.MyAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, address and partner binding screens on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the local servers before the tap can send a request, and returns the activity so
     * callers can wait on it or read its toasts.
     */
    private Activity login(String phone, String password) {
        TestServers.start();
        Intent i = new Intent(app, LoginActivity.class).putExtra("from", "KitchenFragment");
        Activity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.login_et_password)).setText(password);
        a.findViewById(R.id.login_tv_login).performClick();
        return a;
    }

    /**
     * A successful login stores mid, user_type and a 32-character sessionid in SharedPreferences
     * and finishes the screen. These are the same keys OrderTestSupport.login writes for the other
     * tests.
     */
    @Test
    public void loginStoresSessionAndReturns() {
        Activity a = login("13800000001", "123456");
        waitFor(a::isFinishing);
        assertEquals("m10001", SharedPreferencesUtil.get(app, "mid"));
        assertEquals("normal", SharedPreferencesUtil.get(app, "user_type"));
        assertEquals(32, SharedPreferencesUtil.get(app, "sessionid").length());
    }

    /**
     * An empty phone or password is caught on the device with a toast, and no loading dialog
     * appears. A wrong password shows the server's message as a toast, the screen stays open and
     * mid stays empty, since this test stores no session.
     */
    @Test
    public void loginRefusesEmptyFieldsAndShowsServerMessage() {
        login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());                        // nothing was sent
        Activity a = login("13800000001", "654321");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("", SharedPreferencesUtil.get(app, "mid"));
    }

    /**
     * User 13800000001 has two addresses. Clicking the row at position 1 returns result code 100
     * with Address a102 in the address extra.
     */
    @Test
    public void addressPickReturnsResult100() throws Exception {
        OrderTestSupport.login("13800000001");
        Activity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.me_lv_address);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 1, 1);
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals("a102", ((Address) shadowOf(a).getResultIntent().getSerializableExtra("address")).getAddressid());
    }

    /**
     * The search screen's result, code 300, carries only a cid. The binding screen then returns
     * code 400 with the kitchen as the server knows it, which is why the title is filled although
     * the chosen Kitchen had none.
     */
    @Test
    public void bindPartnerReturnsResult400() throws Exception {
        OrderTestSupport.login("13800000002");
        Activity a = Robolectric.buildActivity(BindHehuorenActivity.class).setup().get();
        a.findViewById(R.id.me_tv_select_hehuoren).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(KitchenSearchActivity.class.getName(), search.getComponent().getClassName());
        Kitchen chosen = new Gson().fromJson("{cid:'k2001'}", Kitchen.class);
        shadowOf(a).receiveResult(search, 300, new Intent().putExtra("kitchen", chosen));
        waitFor(a::isFinishing);
        assertEquals(400, shadowOf(a).getResultCode());
        Kitchen bound = (Kitchen) shadowOf(a).getResultIntent().getSerializableExtra("kitchen");
        assertEquals("青岛海鲜厨房", bound.getTitle());
    }
}
