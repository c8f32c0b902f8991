/*
 * Stand-in for the app's back end (the server ServerUrlConstant points at) and for the payment
 * service. Serves "/<group>/<method>" as SanmiAsyncTask posts them: form field "content" = JSON,
 * reply {"status","msg","info"}. Every answer is computed from the request and the data file
 * backend.json in the folder named by property "hclz.data" (default stubs/data): cities, kitchens,
 * catalogues, users, coupons, stock. State (sessions, orders, stock, coupons, bindings) lives in
 * memory. Payment answers unpaid unless a test called setPaid(orderid) in the same process.
 * Also serves placeholder pictures (/img/..) and pages (/web/..).
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static volatile boolean citiesLeftOut;

    /** Payment stand-in: only a test's own call marks an order paid. */
    public static void setPaid(String orderid) {
        PAID.add(orderid);
    }

    /** A test's own call: the next city list reply comes without its list. */
    public static void leaveOutCitiesOnce() {
        citiesLeftOut = true;
    }

    /** A reply with a status other than 0. */
    static class Fail extends RuntimeException {
        final int status;
        final JsonElement info;

        Fail(int status, String msg, JsonElement info) {
            super(msg);
            this.status = status;
            this.info = info;
        }

        Fail(int status, String msg) {
            this(status, msg, new JsonObject());
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, String> sessionMid = new HashMap<>();
    private final Map<String, Long> sessionTime = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, JsonObject> stock = new HashMap<>();
    private int orderSeq;

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(int port) throws IOException {
        String file = System.getProperty("hclz.data", "stubs/data") + "/backend.json";
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        // every product by pid, whatever list it is in, for the stock check of a commit
        for (JsonElement k : data.getAsJsonArray("kitchens"))
            for (Map.Entry<String, JsonElement> e : obj(k, "products").entrySet()) index(e.getValue());
        for (String city : obj(data, "catalogues").keySet()) index(obj(obj(data, "catalogues"), city).get("products"));
        for (String city : obj(data, "jiaju").keySet()) index(obj(obj(data, "jiaju"), city).get("products"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void index(JsonElement products) {
        for (JsonElement p : products.getAsJsonArray()) stock.put(str(p, "pid"), p.getAsJsonObject());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (path.startsWith("/web/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(5), ex.getRequestURI().getQuery()));
                return;
            }
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            form.putAll(form(ex.getRequestURI().getRawQuery()));
            JsonObject c;
            try {
                c = JsonParser.parseString(form.getOrDefault("content", "{}")).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", "bad content".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            synchronized (this) {
                try {
                    JsonElement info = route(path, c);
                    if (info == null) {
                        send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    reply.addProperty("status", 0);
                    reply.addProperty("msg", "ok");
                    reply.add("info", abs(info.deepCopy(), base));
                } catch (Fail f) {
                    reply.addProperty("status", f.status);
                    reply.addProperty("msg", f.getMessage());
                    reply.add("info", f.info);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement route(String path, JsonObject c) {
        switch (path) {
            case "/shop/get_citys": {
                user(c, false);
                if (citiesLeftOut) {
                    citiesLeftOut = false;
                    return new JsonObject();
                }
                return with("cities", data.get("cities"));
            }
            case "/shop/cshop_recommend": {
                JsonObject u = user(c, false);
                double[] at = location(c);
                List<JsonObject> near = near(at);
                if (near.isEmpty()) throw new Fail(2, "当前位置暂未开通服务");
                JsonObject info = new JsonObject();
                JsonObject recent = u == null ? null : kitchen(str(u, "recent_cid"));
                if (recent != null) info.add("recent_use", kitchenOut(recent, at));
                JsonArray lbs = new JsonArray();
                for (JsonObject k : near) lbs.add(kitchenOut(k, at));
                info.add("lbs", lbs);
                return info;
            }
            case "/shop/dshopmall_permlink": {
                user(c, false);
                List<JsonObject> near = near(location(c));
                if (near.isEmpty()) throw new Fail(2, "当前位置暂未开通服务");
                JsonElement links = obj(data, "permlinks").get(str(near.get(0), "city"));
                return with("permlinks", links == null ? new JsonArray() : links);
            }
            case "/shop/cshopmall_all": {
                JsonObject u = user(c, false);
                JsonObject k = kitchen(str(c, "cid"));
                if (k == null) throw new Fail(1, "厨房不存在");
                if (u != null) u.addProperty("recent_cid", str(k, "cid"));
                JsonObject info = with("types", k.get("types"));
                info.add("products", k.get("products"));
                return info;
            }
            case "/shop/cshop_search_query": {
                String name = str(obj(c, "filter"), "name");
                JsonArray shops = new JsonArray();
                for (JsonElement k : data.getAsJsonArray("kitchens"))
                    if (str(k, "title").contains(name)) shops.add(kitchenOut(k.getAsJsonObject(), null));
                return with("shops", shops);
            }
            case "/shop/cshop_user_bind_query": {
                JsonObject k = kitchen(str(user(c, true), "bind_cid"));
                JsonObject info = new JsonObject();
                info.addProperty("bind_state", k == null ? 0 : 1);
                if (k != null) info.add("cshop", kitchenOut(k, null));
                return info;
            }
            case "/shop/cshop_user_bind": {
                JsonObject u = user(c, true);
                JsonObject k = kitchen(str(c, "cid"));
                if (k == null) throw new Fail(1, "合伙人不存在");
                u.addProperty("bind_cid", str(k, "cid"));
                JsonObject info = new JsonObject();
                info.addProperty("bind_state", 1);
                info.add("cshop", kitchenOut(k, null));
                return info;
            }
            case "/shop/product_types_query2":
            case "/shop/dshopmall_v1_all": {
                user(c, false);
                JsonObject pos = obj(c, "position");
                String city = str(pos, "city");
                if (!obj(data, "catalogues").has(city) && pos.has("location")) {
                    List<JsonObject> near = near(location(c));
                    city = near.isEmpty() ? city : str(near.get(0), "city");
                }
                JsonObject cat = obj(obj(data, "catalogues"), city);
                if (!cat.has("types")) throw new Fail(2, "当前城市暂未开通服务");
                JsonObject info = with("types", cat.get("types"));
                info.add("promotions", cat.get("promotions"));
                if (path.endsWith("query2")) return info;
                info.add("products", cat.get("products"));
                info.add("dshop", cat.get("dshop"));
                return info;
            }
            case "/product/jiaju_all_product": {
                user(c, false);
                JsonObject j = obj(obj(data, "jiaju"), str(obj(c, "position"), "city"));
                if (!j.has("types")) throw new Fail(2, "当前城市暂未开通服务");
                return j;
            }
            case "/order/order_apply": {
                JsonObject u = user(c, true);
                JsonObject order = new JsonObject();
                order.addProperty("orderid", String.format("O%d%04d", System.currentTimeMillis() / 1000, ++orderSeq));
                order.addProperty("mid", str(u, "mid"));
                order.add("yunfei_amount", data.get("yunfei_amount"));
                orders.put(str(order, "orderid"), order);
                JsonObject info = with("orderid", order.get("orderid"));
                info.add("yunfei_amount", order.get("yunfei_amount"));
                return info;
            }
            case "/order/order_dshop_commit":
                return commit(user(c, true), c);
            case "/order/order_pay": {
                JsonObject u = user(c, true);
                JsonObject order = orders.get(str(c, "orderid"));
                if (order == null || !str(order, "mid").equals(str(u, "mid")) || !order.has("products"))
                    throw new Fail(1, "订单不存在");
                order.add("pay_method", c.get("pay_method"));
                JsonObject info = with("orderid", order.get("orderid"));
                info.addProperty("paid", PAID.contains(str(order, "orderid")));
                info.add("payment_amount", order.get("payment_amount"));
                return info;
            }
            case "/assets/assets_coupon_list": {
                JsonObject u = user(c, true);
                int pay = c.has("payment_amount") ? c.get("payment_amount").getAsInt() : Integer.MAX_VALUE;
                JsonArray list = new JsonArray();
                for (JsonElement cp : u.getAsJsonArray("coupons"))
                    if (!cp.getAsJsonObject().has("used") && pay > cp.getAsJsonObject().get("coupon_minpay").getAsInt())
                        list.add(cp);
                return with("coupons", list);
            }
            case "/user/user_login": {
                for (JsonElement e : data.getAsJsonArray("users")) {
                    if (str(e, "phone").equals(str(c, "phone")) && str(e, "password").equals(str(c, "password"))) {
                        String sid = UUID.randomUUID().toString().replace("-", "");
                        sessionMid.put(sid, str(e, "mid"));
                        sessionTime.put(sid, System.currentTimeMillis());
                        JsonObject info = with("mid", e.getAsJsonObject().get("mid"));
                        info.addProperty("sessionid", sid);
                        info.add("user_type", e.getAsJsonObject().get("user_type"));
                        return info;
                    }
                }
                throw new Fail(1, "用户名或密码错误");
            }
            case "/user/user_address_list": {
                JsonObject u = user(c, true);
                JsonObject info = with("addresses", u.get("addresses"));
                JsonElement def = obj(u, "addresses").get(str(u, "default_address"));
                if (def != null) info.add("default_address", def);
                return info;
            }
            default:
                return null;
        }
    }

    /** Records a committed order: stock of every product first, then address and coupons. */
    private JsonElement commit(JsonObject u, JsonObject c) {
        JsonObject order = orders.get(str(c, "orderid"));
        if (order == null || !str(order, "mid").equals(str(u, "mid"))) throw new Fail(1, "订单不存在");
        if (order.has("products")) throw new Fail(1, "订单已提交");
        Map<String, Integer> want = new LinkedHashMap<>();
        for (JsonElement p : c.has("products") ? c.getAsJsonArray("products") : new JsonArray())
            want.merge(str(p, "pid"), p.getAsJsonObject().get("count").getAsInt(), Integer::sum);
        JsonObject lack = new JsonObject();
        for (Map.Entry<String, Integer> w : want.entrySet()) {
            int have = stock.containsKey(w.getKey()) ? stock.get(w.getKey()).get("inventory").getAsInt() : 0;
            if (w.getValue() > have) lack.addProperty(w.getKey(), have);
        }
        if (lack.size() > 0) throw new Fail(4, "商品库存不足", lack);
        String addressid = str(c, "addressid");
        if (!addressid.isEmpty() && !obj(u, "addresses").has(addressid)) throw new Fail(1, "收货地址不存在");
        List<JsonObject> coupons = new ArrayList<>();
        for (JsonElement id : c.has("couponids") ? c.getAsJsonArray("couponids") : new JsonArray()) {
            JsonObject found = null;
            for (JsonElement cp : u.getAsJsonArray("coupons"))
                if (str(cp, "couponid").equals(id.getAsString()) && !cp.getAsJsonObject().has("used")) found = cp.getAsJsonObject();
            if (found == null) throw new Fail(1, "优惠券不可用");
            coupons.add(found);
        }
        for (JsonObject cp : coupons) cp.addProperty("used", true);
        for (Map.Entry<String, Integer> w : want.entrySet()) {
            JsonObject p = stock.get(w.getKey());
            int left = p.get("inventory").getAsInt() - w.getValue();
            p.addProperty("inventory", left);
            if (p.has("has_stock")) p.addProperty("has_stock", left > 0 ? 1 : 0);
        }
        for (String key : new String[]{"products", "payment_amount", "cid", "did", "addressid", "couponids", "delivery_type", "is_offline"})
            if (c.has(key)) order.add(key, c.get(key));
        if (!order.has("products")) order.add("products", new JsonArray());
        JsonObject info = with("orderid", order.get("orderid"));
        info.add("payment_amount", order.get("payment_amount"));
        return info;
    }

    /** The session's user; null for a guest when no session is needed. A bad session is status 3. */
    private JsonObject user(JsonObject c, boolean needed) {
        String mid = str(c, "mid"), sid = str(c, "sessionid");
        if (!needed && mid.isEmpty() && sid.isEmpty()) return null;
        Long at = sessionTime.get(sid);
        if (at == null || !mid.equals(sessionMid.get(sid))
                || System.currentTimeMillis() - at > data.get("session_ttl").getAsLong() * 1000) {
            throw new Fail(3, "登录已失效,请重新登录");
        }
        for (JsonElement u : data.getAsJsonArray("users"))
            if (str(u, "mid").equals(mid)) return u.getAsJsonObject();
        throw new Fail(3, "登录已失效,请重新登录");
    }

    private JsonObject kitchen(String cid) {
        for (JsonElement k : data.getAsJsonArray("kitchens"))
            if (str(k, "cid").equals(cid)) return k.getAsJsonObject();
        return null;
    }

    /** Kitchens within the service radius of the point, nearest first. */
    private List<JsonObject> near(double[] at) {
        List<JsonObject> list = new ArrayList<>();
        if (at == null) return list;
        for (JsonElement k : data.getAsJsonArray("kitchens"))
            if (metres(at, k) <= data.get("radius").getAsDouble()) list.add(k.getAsJsonObject());
        list.sort(Comparator.comparingDouble(k -> metres(at, k)));
        return list;
    }

    private JsonObject kitchenOut(JsonObject k, double[] at) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"cid", "title", "phone", "address", "city", "album_thumbnail", "location", "promotions"})
            if (k.has(f)) o.add(f, k.get(f));
        if (at != null) o.addProperty("distance", Math.round(metres(at, k)));
        return o;
    }

    /** position.location of the request as [lng, lat], or null. */
    private static double[] location(JsonObject c) {
        JsonElement l = obj(c, "position").get("location");
        if (l == null || !l.isJsonArray() || l.getAsJsonArray().size() < 2) return null;
        return new double[]{l.getAsJsonArray().get(0).getAsDouble(), l.getAsJsonArray().get(1).getAsDouble()};
    }

    /** Haversine distance in metres from [lng, lat] to a kitchen's location. */
    private static double metres(double[] at, JsonElement k) {
        JsonArray l = k.getAsJsonObject().getAsJsonArray("location");
        double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(l.get(1).getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(l.get(0).getAsDouble() - at[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Data strings "img/.." and "web/.." become URLs on this server. */
    private static JsonElement abs(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(abs(en.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, abs(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("(img|web)/.*")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** A plain square picture whose colour follows from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() | 0x404040;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The page of a shortcut: its hint as title, and the parameters the app appended. */
    private byte[] page(String name, String query) {
        String title = name;
        for (String city : obj(data, "permlinks").keySet())
            for (JsonElement p : obj(data, "permlinks").getAsJsonArray(city))
                if (str(p, "webview_url").equals("web/" + name)) title = str(p, "hint");
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + (query == null ? "" : query.replace("&", " ").replace("<", "")) + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject obj(JsonElement o, String key) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
