/*
 * Checks how SanmiAsyncTask routes server replies to ResultHandler callbacks. A local HttpServer
 * on a free port echoes back whatever status and info the request's content asks for; hclz.server
 * is pointed at it, and request records every callback fired for one POST. Each case expects
 * exactly one callback: success, data failure, not serviced, lack, session error, or server
 * failure for a non-JSON reply or a 404.
 */
package com.ralbelia.client.base.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reply status -> callback mapping, against a server answering the status the request asks for. */
@RunWith(RobolectricTestRunner.class)
public class SanmiAsyncTaskTest {
    private HttpServer server;
    /**
     * Captured when the test object is built, before the test replaces the property.
     */
    private final String savedServer = System.getProperty("hclz.server");

    @After
    public void tearDown() {
        server.stop(0);
        // The property is restored only if it had a value before.
        if (savedServer != null) {
            System.setProperty("hclz.server", savedServer);
        }
    }

    @Test
    public void mapsEachReplyToItsCallback() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when hclz.server is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers {"status": s, "msg": "m<s>", "info": <info of the request>} on /order/order_pay
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            try {
                // The request body is expected as content= followed by the URL-encoded JSON that
                // request built; the prefix is cut off before decoding.
                JSONObject content = new JSONObject(URLDecoder.decode(body.substring("content=".length()), "UTF-8"));
                int status = content.getInt("status");
                // A negative status gets the plain text oops, which is not JSON. Other statuses
                // echo back the status, msg as "m" plus the status, and the request's info.
                reply = status < 0 ? "oops" : new JSONObject().put("status", status).put("msg", "m" + status)
                        .put("info", content.get("info")).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Only /order/order_pay answers 200; any other path gets 404 with the same body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/order/order_pay") ? 200 : 404, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("hclz.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Context ctx = RuntimeEnvironment.getApplication();

        // Status 0 passes the info object through to the success callback as text.
        assertEquals("success {\"名\":\"菜\"}", request(ctx, ServerUrlConstant.ORDER_PAY.getOrderMethod(), 0, "{\"名\":\"菜\"}"));
        assertEquals("dataFailed m1", request(ctx, ServerUrlConstant.ORDER_PAY.getOrderMethod(), 1, "{}"));
        assertEquals("notServiced", request(ctx, ServerUrlConstant.ORDER_PAY.getOrderMethod(), 2, "{}"));
        // Status 4 delivers info as a map, so {"p1":2} arrives as {p1=2}.
        assertEquals("lack {p1=2}", request(ctx, ServerUrlConstant.ORDER_PAY.getOrderMethod(), 4, "{\"p1\":2}"));
        assertTrue(request(ctx, ServerUrlConstant.ORDER_PAY.getOrderMethod(), -1, "{}").startsWith("serverFailed"));
        // ORDER_APPLY reaches a path other than /order/order_pay, so the 404 ends in the
        // server-failure callback.
        assertTrue(request(ctx, ServerUrlConstant.ORDER_APPLY.getOrderMethod(), 0, "{}").startsWith("serverFailed"));

        SharedPreferencesUtil.save(ctx, "mid", "7");
        SharedPreferencesUtil.save(ctx, "sessionid", "s7");
        // Status 3 with a stored session calls the session-error callback. Afterwards mid and
        // sessionid read back empty, and the reply's msg m3 is shown as a toast.
        assertEquals("sessionError", request(ctx, ServerUrlConstant.ORDER_PAY.getOrderMethod(), 3, "{}"));
        assertEquals("", SharedPreferencesUtil.get(ctx, "mid"));
        assertEquals("", SharedPreferencesUtil.get(ctx, "sessionid"));
        assertEquals("m3", ShadowToast.getTextOfLatestToast());
    }

    private static String request(Context ctx, String url, int status, String info) throws Exception {
        final List<String> calls = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("content", "{\"status\":" + status + ",\"info\":" + info + "}");
        SanmiAsyncTask task = new SanmiAsyncTask(ctx);
        // Turns off the task's dialog for these requests.
        task.setIsShowDialog(false);
        task.excutePosetRequest(url, params, new SanmiAsyncTask.ResultHandler() {
            @Override
            public void callBackForServerSuccess(String result) {
                calls.add("success " + result);
            }

            @Override
            public void callBackForServerFailed(String result) {
                calls.add("serverFailed " + result);
            }

            @Override
            protected void callBackForGetDataFailed(String result) {
                calls.add("dataFailed " + result);
            }

            @Override
            public void callBackForNotServicedArea() {
                calls.add("notServiced");
            }

            @Override
            public boolean callBackSessionError() {
                calls.add("sessionError");
                // Calling super keeps the default session handling that the status 3 case checks.
                return super.callBackSessionError();
            }

            @Override
            public void callBackLackError(Map<String, Integer> lackMap) {
                calls.add("lack " + lackMap);
            }
        });
        TestUtil.waitFor(() -> !calls.isEmpty());
        // Fails if more than one callback had fired by the time the first one was seen.
        assertEquals(1, calls.size());
        return calls.get(0);
    }
}
