/*
 * Stand-in for the call-back server of com.zentalio (register, call-back, balance, recharge).
 * Not the real service: a small in-process server on the JDK's HTTP server that keeps users,
 * balances and recharge cards in memory, seeded from stubs/data/call-users.json (directory from
 * the system property "hclz.data", default "stubs/data"). Every answer is computed from the
 * posted form fields and that data; no call is really placed.
 *
 * Routes (form fields as ZentaLioInfo posts them; "sign" = MD5 hex of the uid or phone + salt,
 * "pwd" = the password crypted by Misc.cryptDataByPwd):
 *   /reg            phone, pwd, agent_id, v, pv, sign        -> {result, uid}
 *   /call           uid, pwd, called, echo, pv, v, sign      -> {result}
 *   /search_balance uid, pwd, sign                            -> {result, balance, validate, field_id, package}
 *   /recharge       uid, cardno, cardpwd, src, paytype, ...   -> {result, uid, orderid, money}
 * Result codes (as CallActivity maps them): 0 success, -1 unknown user, -2 wrong password,
 * -3 bad called number, -4 phone cannot be bound, -5 number frozen, -6 bad sign,
 * -8 account expired, -9 balance too low, -10 account frozen; -7 recharge card unknown or used.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CallServer {

    /** The salt the app appends before hashing the sign, as it is sent. */
    private static final String SIGN_SALT = "<SIGN_SALT>";

    private static class User {
        String uid, phone, pwd, agentId, validate, fieldId, pkg, state;
        BigDecimal balance;
    }

    private static class Card {
        String pwd;
        BigDecimal money;
        int days;
        boolean used;
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Card> cards = new HashMap<>();
    private final Set<String> frozenNumbers = new HashSet<>();
    private BigDecimal newBalance = BigDecimal.ZERO;
    private int newDays;
    private int nextUid;
    private int nextOrder = 1;

    private CallServer(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/reg", ex -> reply(ex, register(form(ex))));
        server.createContext("/call", ex -> reply(ex, call(form(ex))));
        server.createContext("/search_balance", ex -> reply(ex, balance(form(ex))));
        server.createContext("/recharge", ex -> reply(ex, recharge(form(ex))));
        server.start();
    }

    public static CallServer start(int port) {
        try {
            return new CallServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load() throws IOException {
        String dir = System.getProperty("hclz.data", "stubs/data");
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get(dir, "call-users.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        JsonObject nu = data.getAsJsonObject("new_user");
        newBalance = new BigDecimal(nu.get("balance").getAsString());
        newDays = nu.get("days").getAsInt();
        int maxUid = 0;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsString();
            u.phone = o.get("phone").getAsString();
            u.pwd = o.get("pwd").getAsString();
            u.agentId = o.get("agent_id").getAsString();
            u.balance = new BigDecimal(o.get("balance").getAsString());
            u.validate = o.get("validate").getAsString();
            u.fieldId = o.get("field_id").getAsString();
            u.pkg = o.get("package").getAsString();
            u.state = o.get("state").getAsString();
            users.put(u.uid, u);
            maxUid = Math.max(maxUid, Integer.parseInt(u.uid));
        }
        nextUid = maxUid + 1;
        JsonArray frozen = data.getAsJsonArray("frozen_numbers");
        for (JsonElement e : frozen) {
            frozenNumbers.add(e.getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card c = new Card();
            c.pwd = o.get("cardpwd").getAsString();
            c.money = new BigDecimal(o.get("money").getAsString());
            c.days = o.get("days").getAsInt();
            cards.put(o.get("cardno").getAsString(), c);
        }
    }

    private synchronized Map<String, Object> register(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "");
        if (!sign(phone).equals(f.get("sign"))) {
            return result(-6);
        }
        if (!isPhone(phone)) {
            return result(-4);
        }
        if (frozenNumbers.contains(phone)) {
            return result(-5);
        }
        Map<String, Object> r;
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                if (!crypt(u.pwd).equals(f.get("pwd"))) {
                    return result(-2);
                }
                r = result(0);
                r.put("uid", u.uid);
                return r;
            }
        }
        String pwd = f.getOrDefault("pwd", "");
        if (pwd.isEmpty()) {
            return result(-2);
        }
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.pwd = crypt(pwd); // the substitution is its own inverse
        u.agentId = f.getOrDefault("agent_id", "");
        u.balance = newBalance;
        u.validate = LocalDate.now().plusDays(newDays).toString();
        u.fieldId = "";
        u.pkg = "";
        u.state = "normal";
        users.put(u.uid, u);
        r = result(0);
        r.put("uid", u.uid);
        return r;
    }

    private synchronized Map<String, Object> call(Map<String, String> f) {
        User u = checkUser(f);
        if (u == null) {
            return lastError;
        }
        String called = f.getOrDefault("called", "");
        if (!isPhone(u.phone)) {
            return result(-4);
        }
        if ("frozen".equals(u.state)) {
            return result(-10);
        }
        if (LocalDate.parse(u.validate).isBefore(LocalDate.now())) {
            return result(-8);
        }
        if (u.balance.signum() <= 0) {
            return result(-9);
        }
        if (!isPhone(called)) {
            return result(-3);
        }
        if (frozenNumbers.contains(called) || frozenNumbers.contains(u.phone)) {
            return result(-5);
        }
        return result(0);
    }

    private synchronized Map<String, Object> balance(Map<String, String> f) {
        User u = checkUser(f);
        if (u == null) {
            return lastError;
        }
        Map<String, Object> r = result(0);
        r.put("balance", u.balance.setScale(2).toPlainString());
        r.put("validate", u.validate);
        r.put("field_id", u.fieldId);
        r.put("package", u.pkg);
        return r;
    }

    private synchronized Map<String, Object> recharge(Map<String, String> f) {
        String uid = f.getOrDefault("uid", "");
        if (!sign(uid).equals(f.get("sign"))) {
            return result(-6);
        }
        User u = users.get(uid);
        if (u == null) {
            return result(-1);
        }
        Card c = cards.get(f.getOrDefault("cardno", ""));
        if (c == null || c.used) {
            return result(-7);
        }
        if (!c.pwd.equals(f.get("cardpwd"))) {
            return result(-2);
        }
        c.used = true;
        u.balance = u.balance.add(c.money);
        LocalDate from = LocalDate.parse(u.validate);
        if (from.isBefore(LocalDate.now())) {
            from = LocalDate.now();
        }
        u.validate = from.plusDays(c.days).toString();
        Map<String, Object> r = result(0);
        r.put("uid", u.uid);
        r.put("orderid", "R" + (nextOrder++));
        r.put("money", c.money.toPlainString());
        return r;
    }

    private Map<String, Object> lastError;

    /** Checks sign, uid and crypted password; on failure sets lastError and returns null. */
    private User checkUser(Map<String, String> f) {
        String uid = f.getOrDefault("uid", "");
        User u = users.get(uid);
        if (!sign(uid).equals(f.get("sign"))) {
            lastError = result(-6);
        } else if (u == null) {
            lastError = result(-1);
        } else if (!crypt(u.pwd).equals(f.get("pwd"))) {
            lastError = result(-2);
        } else {
            return u;
        }
        return null;
    }

    private static Map<String, Object> result(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", code);
        return r;
    }

    private static boolean isPhone(String s) {
        return s.matches("[0-9]{3,20}");
    }

    /** The same character substitution as the app's Misc.cryptDataByPwd. */
    static String crypt(String pwd) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pwd.length(); i++) {
            int c = pwd.charAt(i);
            if (i >= 512) {
                c = 0; // left unset, as in the app
            } else if (c >= 'a' && c <= 'z') {
                c = 'Z' - (c - 'a');
            } else if (c >= 'A' && c <= 'Z') {
                c = 'z' - (c - 'A');
            } else if (c >= '0' && c <= '4') {
                c += 5;
            } else if (c >= '5' && c <= '9') {
                c -= 5;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static String sign(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((s + SIGN_SALT).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void reply(HttpExchange ex, Map<String, Object> r) throws IOException {
        byte[] body = new Gson().toJson(r).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
