/*
 * Runs CallActivity against a CallServer on a free local port and checks what the screen shows for
 * each answer to a call request. A server is started before each test and stopped after it. The
 * call helper builds the screen with the caller name, number, URL and credentials, then waits for
 * the status line to settle. Success closes the screen; every failure case keeps it open with its
 * own message.
 */
package com.zentalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zentalio.utils.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.CallServer;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private CallServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system choose a free port, which is read back through server.port().
        server = CallServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity call(String uid, String pwd, String to) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .putExtra("name", "Tom").putExtra("to", to)
                .putExtra("url", "http://127.0.0.1:" + server.port() + "/call")
                .putExtra("uid", uid).putExtra("pwd", pwd);
        Activity a = Robolectric.buildActivity(CallActivity.class, i).setup().get();
        // Polls up to 200 times, 50 ms apart (about ten seconds), while the status text ends with
        // an ellipsis. Each pass runs main-thread work so the reply to the background request
        // reaches the view.
        for (int n = 0; n < 200 && text(a, "tv_desc").endsWith("…"); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(MResource.getIdByName(a, "id", id))).getText().toString();
    }

    @Test
    public void successIsShownAndClosesScreen() throws Exception {
        Activity a = call("20001", "abc123", "13912345678");
        assertEquals("Tom", text(a, "tv_name"));
        assertEquals("13912345678", text(a, "tv_phone"));
        assertEquals("回拨成功!", text(a, "tv_desc"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultCodesMapToMessagesAndKeepScreenOpen() throws Exception {
        // Each row is uid, password, number to call and expected message. Each row changes one
        // input from the success case 20001/abc123/13912345678.
        String[][] cases = {
            {"20009", "abc123", "13912345678", "回拨失败，请重新登录!"},
            {"20001", "abc999", "13912345678", "密码错误，请重新登录!"},
            {"20001", "abc123", "12a", "呼叫号码错误!"},
            {"20005", "abc123", "13912345678", "绑定号码失败，请重新注册!"},
            {"20001", "abc123", "13900009999", "号码被冻结，稍后在试!"},
            {"20003", "abc123", "13912345678", "账号过期，请充值激活!"},
            {"20002", "abc123", "13912345678", "余额不足，请充值!"},
            {"20004", "abc123", "13912345678", "账号被冻结，请联系客服!"},
            {"20001", "abc123", "", "回拨失败，请重新拨打!"},
        };
        for (String[] c : cases) {
            Activity a = call(c[0], c[1], c[2]);
            // The number to call is the assertion message, so a failure names its row.
            assertEquals(c[2], c[3], text(a, "tv_desc"));
            assertFalse(a.isFinishing());
        }
    }
}
