package com.ralbelia.client.order;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbelia.client.TestServers;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Cart;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Sessions and carts on the stub server for the order tests. */
final class OrderTestSupport {

    private OrderTestSupport() {
    }

    /** Posts a content object as the app does and returns the reply's info. */
    static JsonObject post(String method, JsonObject content) throws Exception {
        // hclz.server must end with a slash, because method names carry none, as in
        // user/user_login.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hclz.server") + method).openConnection();
        c.setDoOutput(true);
        // Same body as the app sends: one form field, content, holding URL-encoded JSON.
        c.getOutputStream().write(("content=" + URLEncoder.encode(content.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // status and msg are not checked, only info is returned.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("info");
    }

    /** Logs the user in on the stub server and stores the session where the app reads it. */
    static JsonObject login(String phone) throws Exception {
        TestServers.start();
        JsonObject c = new JsonObject();
        c.addProperty("phone", phone);
        c.addProperty("password", "123456");
        JsonObject info = post("user/user_login", c);
        Context ctx = RuntimeEnvironment.getApplication();
        // Only these three keys are stored.
        for (String key : new String[]{"mid", "sessionid", "user_type"}) {
            SharedPreferencesUtil.save(ctx, key, info.get(key).getAsString());
        }
        // appid and version go into the returned object only, and nothing stores them.
        info.addProperty("appid", "hclz");
        info.addProperty("version", "1.0");
        return info;
    }

    /** Empties the kitchen/mall cart and puts num units of one product with these prices in it. */
    static void kitchenCart(String pid, String name, String prices, int num) {
        Cart cart = HclzApplication.getCart();
        cart.clear();
        // Built as JSON text, so pid, name and prices go in unescaped and must not contain a
        // quote.
        Product p = new Gson().fromJson("{pid:'" + pid + "',name:'" + name + "',price:" + prices + ",count:9}", Product.class);
        cart.getList().add(p);
        // The count is kept by pid in the cart's productNum map, apart from the product.
        cart.getProductNum().put(pid, num);
    }
}
