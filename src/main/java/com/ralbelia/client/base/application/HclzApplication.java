package com.ralbelia.client.base.application;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbelia.client.base.bean.Cart;
import com.ralbelia.client.base.util.JsonUtility;
import com.zentalio.utils.Misc;
import com.zentalio.utils.ZentaLioInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: loads assets/config.json into the config map (appid, version, and posters
 * kept as their JSON array text, their links on the back end) and holds the one kitchen/mall cart.
 */
public class HclzApplication extends Application {
    /**
     * Static and filled once in onCreate. Reads through getData are meaningful only after the
     * application has started.
     */
    private static final Map<String, String> data = new HashMap<>();
    private static Cart cart;

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing config.json stops startup, because readAsset rethrows the IOException
        // unchecked.
        JsonObject config = JsonUtility.parse(readAsset("config.json"));
        // "{server}" in the config stands for the back end's address (setting hclz.server)
        String server = System.getProperty("hclz.server", "http://127.0.0.1:8090/");
        for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
            JsonElement value = entry.getValue();
            // Strings and numbers keep their plain text. Objects and arrays, such as posters, are
            // stored as JSON text. Every "{server}" in the value is replaced.
            data.put(entry.getKey(), (value.isJsonPrimitive() ? value.getAsString() : value.toString())
                    .replace("{server}", server));
        }
        // the call-back phone module reaches its server through the same kind of setting
        String callServer = System.getProperty("hclz.callserver", "http://127.0.0.1:8899/");
        // All four endpoints share one base. For example, the call URL is callServer + "call".
        ZentaLioInfo.callUrl = callServer + "call";
        ZentaLioInfo.registerUrl = callServer + "reg";
        ZentaLioInfo.qureyBalanceUrl = callServer + "search_balance";
        ZentaLioInfo.rechargeUrl = callServer + "recharge";
    }

    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            return new String(Misc.getData(in, "UTF-8"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, String> getData() {
        return data;
    }

    /**
     * Synchronized so that concurrent first calls create only one cart. The same object is
     * returned from then on.
     */
    public static synchronized Cart getCart() {
        if (cart == null) {
            cart = new Cart();
        }
        return cart;
    }
}
