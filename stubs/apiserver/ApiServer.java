// Stand-in for the app's API server (home lists, config, users and tokens, orders, statistics intake)
// and the WeChat OAuth access_token path: a small HTTP server on localhost serving the app's own
// Retrofit paths from the data files in stubs/data/api. Written from the app's callers.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

public class ApiServer {
    /** The app setting this server sets while it runs (read by app.config.ApiUrls / H5Urls). */
    public static final String SETTING = "app.server";
    private static int lastPort = 0;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** One received request, for tests. Header names are lower case. */
    public static class Req {
        public final String method, path, body;
        public final Map<String, String> headers;

        Req(String method, String path, Map<String, String> headers, String body) {
            this.method = method; this.path = path; this.headers = headers; this.body = body;
        }
    }

    private final HttpServer server;
    private final String dataDir;
    private final List<Req> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean failUploads;
    private final JsonArray users = new JsonArray();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, JsonObject> failNext = new HashMap<>();
    private int nextUserId = 1000, nextOrder = 1;

    public ApiServer(int port) throws IOException {
        dataDir = System.getProperty("apiserver.data", "stubs/data/api");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (JsonElement u : readData("users.json").getAsJsonArray()) users.add(u);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on a free port (the previous one again when it can) and points the app at it. */
    public static ApiServer start() {
        ApiServer s;
        try {
            s = new ApiServer(lastPort);
        } catch (IOException e) {
            try {
                s = new ApiServer(0);
            } catch (IOException e2) {
                throw new RuntimeException(e2);
            }
        }
        lastPort = s.server.getAddress().getPort();
        System.setProperty(SETTING, s.getUrl());
        return s;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + s.getUrl() + " (start the app with -D" + SETTING + "=" + s.getUrl()
                + " or APP_SERVER=" + s.getUrl() + ")");
    }

    public String getUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        System.clearProperty(SETTING);
    }

    public List<Req> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public List<String> uploads() { synchronized (uploads) { return new ArrayList<>(uploads); } }

    public void failUploads(boolean fail) { failUploads = fail; }

    /** A test's own call: the order is paid (its query answers status 3) and its user becomes SVIP. */
    public synchronized void markOrderPaid(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order == null) throw new IllegalArgumentException("no order " + orderNo);
        order.addProperty("paid", true);
        if (order.has("user_id")) {
            for (JsonElement u : users) {
                if (u.getAsJsonObject().get("id").getAsInt() == order.get("user_id").getAsInt()) {
                    u.getAsJsonObject().addProperty("is_svip", true);
                }
            }
        }
    }

    /** A test's own call: the next request to path (e.g. "/api/user/login_device") answers this error. */
    public synchronized void failNext(String path, int code, String message) { failNext.put(path, error(code, message)); }

    public synchronized void setSvip(String udi, boolean svip) { userBy("udi", udi, true).addProperty("is_svip", svip); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            if (raw.length > 0 && "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            requests.add(new Req(ex.getRequestMethod(), path, headers, body));
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/h5/") || path.startsWith("/pages/")) {
                send(ex, 200, "text/html; charset=utf-8",
                        ("<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>")
                                .getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stats/upload")) {
                if (failUploads) {
                    send(ex, 500, "text/plain", "upload refused".getBytes(StandardCharsets.UTF_8));
                } else {
                    uploads.add(body);
                    sendJson(ex, 200, ok(null));
                }
            } else if (path.equals("/sns/oauth2/access_token")) {
                sendJson(ex, 200, weChatToken(query(uri)));
            } else {
                JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                JsonObject out = api(path, in, headers);
                sendJson(ex, out == null ? 404 : 200, out == null ? error(404, "no such path " + path) : out);
            }
        } catch (RuntimeException | ZipException e) {
            sendJson(ex, 200, error(400, "bad request: " + e.getMessage()));
        }
    }

    private synchronized JsonObject api(String path, JsonObject in, Map<String, String> headers) {
        if (failNext.containsKey(path)) return failNext.remove(path);
        switch (path) {
            case "/api/home/recommend": {
                String rt = optString(in, "region_type");
                return page(in, readData("spots.json").getAsJsonArray(),
                        s -> rt.isEmpty() || s.get("region_type").getAsString().equals(rt));
            }
            case "/api/home/category": {
                String cid = optString(in, "cid");
                if (cid.isEmpty()) return error(1001, "cid required");
                return page(in, readData("spots.json").getAsJsonArray(), s -> s.get("cid").getAsString().equals(cid));
            }
            case "/api/home/topic":
                return page(in, readData("spots.json").getAsJsonArray(), s -> s.get("is_free").getAsInt() != 2);
            case "/api/home/featured":
                return page(in, readData("spots.json").getAsJsonArray(), s -> s.get("star").getAsInt() >= 5);
            case "/api/home/latest": {
                JsonArray all = readData("spots.json").getAsJsonArray(), reversed = new JsonArray();
                for (int i = all.size() - 1; i >= 0; i--) reversed.add(all.get(i));
                return page(in, reversed, s -> true);
            }
            case "/api/home/hot_spot":
                return page(in, readData("hot_spots.json").getAsJsonArray(), s -> true);
            case "/api/home/config":
                if (!in.has("qid")) return error(1001, "qid required");
                return ok(readData("config.json"));
            case "/api/config/asy_time":
                if (optString(in, "device_brand").isEmpty()) return error(1001, "device_brand required");
                return ok(readData("asy_time.json"));
            case "/api/mine/tab_list":
                return ok(readData("tabs.json"));
            case "/api/user/login_device": {
                String udi = optString(in, "udi");
                if (udi.isEmpty()) return error(1001, "udi required");
                return login(userBy("udi", udi, true));
            }
            case "/api/user/quick_login": {
                JsonObject known = tokens.get(headers.getOrDefault("authorization", ""));
                if (known != null) return login(known);
                String udi = headers.getOrDefault("udi", "");
                if (udi.isEmpty()) return error(1001, "udi header required");
                return login(userBy("udi", udi, true));
            }
            case "/api/user/login_token": {
                String token = optString(in, "token");
                if (token.isEmpty()) return error(1001, "token required");
                return login(userBy("phone_token", token, true));
            }
            case "/api/user/login_wechat": {
                String openId = optString(in, "open_id"), accessToken = optString(in, "access_token");
                // access tokens of the OAuth path below: a_<code> belongs to openid o_<code>
                if (openId.isEmpty() || !accessToken.startsWith("a_") || !openId.equals("o_" + accessToken.substring(2))) {
                    return error(1002, "invalid WeChat access_token");
                }
                return login(userBy("open_id", openId, true));
            }
            case "/api/user/logout":
            case "/api/user/logout_quick": {
                String token = headers.getOrDefault("authorization", "");
                if (tokens.remove(token) == null) return error(401, "unknown token");
                return ok(null);
            }
            case "/api/pay/create_order":
                return createOrder(in, tokens.get(headers.getOrDefault("authorization", "")));
            case "/api/pay/query_order": {
                JsonObject order = orders.get(optString(in, "order_no"));
                if (order == null) return error(1004, "order not found");
                boolean paid = order.has("paid");
                JsonObject data = new JsonObject();
                data.addProperty("order_no", order.get("order_no").getAsString());
                data.addProperty("status", paid ? 3 : 1);
                data.addProperty("msg", paid ? "已支付" : "未支付");
                return ok(data);
            }
            default:
                return null;
        }
    }

    private JsonObject page(JsonObject in, JsonArray all, Predicate<JsonObject> filter) {
        int page, size;
        try {
            page = Integer.parseInt(optString(in, "page"));
            size = Integer.parseInt(optString(in, "page_size"));
        } catch (NumberFormatException e) {
            return error(1001, "page and page_size required");
        }
        if (page < 1 || size < 1) return error(1001, "page and page_size must be positive");
        JsonArray matched = new JsonArray(), out = new JsonArray();
        for (JsonElement e : all) if (filter.test(e.getAsJsonObject())) matched.add(e);
        for (int i = (page - 1) * size; i < Math.min(matched.size(), page * size); i++) out.add(matched.get(i));
        return ok(out);
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject data = user.deepCopy();
        data.addProperty("token", token);
        return ok(data);
    }

    private JsonObject userBy(String field, String value, boolean create) {
        for (JsonElement u : users) {
            if (value.equals(optString(u.getAsJsonObject(), field))) return u.getAsJsonObject();
        }
        if (!create) return null;
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        u.addProperty("nickname", "游客" + (nextUserId - 1));
        u.addProperty("avatar", getUrl() + "/img/head.png");
        u.addProperty("udi", "");
        u.addProperty("open_id", "");
        u.addProperty(field, value);
        u.addProperty("is_svip", false);
        u.addProperty("is_real", !field.equals("udi"));
        users.add(u);
        return u;
    }

    private JsonObject createOrder(JsonObject in, JsonObject user) {
        if (!in.has("pay_way") || !in.has("order_type_id")) return error(1001, "pay_way and order_type_id required");
        String no = "ORD" + System.currentTimeMillis() + "-" + nextOrder++;
        JsonObject order = new JsonObject();
        order.addProperty("status", 0);
        order.addProperty("msg", "");
        order.addProperty("app_id", "");
        order.addProperty("partner_id", "stub-partner");
        order.addProperty("prepay_id", "prepay-" + no);
        order.addProperty("package", "Sign=WXPay");
        order.addProperty("timestamp", System.currentTimeMillis() / 1000);
        order.addProperty("sign", "out_trade_no=" + no + "&total_amount=" + optString(in, "price"));
        order.addProperty("order_no", no);
        order.addProperty("nonce_str", UUID.randomUUID().toString().substring(0, 16));
        JsonObject kept = order.deepCopy();
        if (user != null) kept.addProperty("user_id", user.get("id").getAsInt());
        orders.put(no, kept);
        return ok(order);
    }

    /**
     * Only the code parameter is read here; appid, secret and grant_type are ignored, whereas
     * WeChat's OAuth access_token endpoint refuses requests with an invalid appid or secret.
     */
    private static JsonObject weChatToken(Map<String, String> q) {
        JsonObject out = new JsonObject();
        String code = q.getOrDefault("code", "");
        if (code.isEmpty()) {
            out.addProperty("errcode", 40029);
            out.addProperty("errmsg", "invalid code");
            return out;
        }
        // Any non-empty code is accepted any number of times, and the token and openid are built
        // directly from it. No refresh_token is returned. Real WeChat codes are single-use and
        // short-lived, and its answer includes a refresh_token.
        String token = "a_" + code;
        String openId = "o_" + code;
        out.addProperty("access_token", token);
        out.addProperty("expires_in", 7200);
        out.addProperty("openid", openId);
        out.addProperty("scope", "snsapi_userinfo");
        return out;
    }

    // ---- helpers ----

    private JsonElement readData(String name) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dataDir, name)), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{host}", getUrl()));
        } catch (IOException e) {
            throw new RuntimeException("data file " + name + ": " + e);
        }
    }

    private static String optString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = error(0, "");
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        return o;
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() == null) return q;
        for (String pair : uri.getRawQuery().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
