/*
 * Stand-in for the app's payment backend, which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the endpoints the app calls from in-memory state
 * (seeded from stubs/server/seed.json). The app rewrites scheme/host/port of every request, so
 * requests are routed on the path alone.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new Gson();

    /** Path prefixes of the one API. */
    static final String M = "/business-platform.web.services.app-merchant/rest/merchant/v2";
    static final String U = "/business-platform.web.services.app-individual/api/user/v2";
    static final String GW = "/business-platform.payment-channel.web/hqpay/gateway";

    private final HttpServer server;
    final State state;
    private final List<Route> routes = new ArrayList<>();

    /** A handler returns a Reply (envelope, raw text or bytes). */
    interface Handler {
        Reply handle(Ctx c) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.open = open;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals("*") && !this.method.equals(method)) return null;
            if (path.length != parts.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{")) vars.put(p.substring(1, p.length() - 1), path[i]);
                else if (!p.equals(path[i])) return null;
            }
            return vars;
        }
    }

    /** What a handler answers. */
    static final class Reply {
        int status = 200;
        String contentType = "application/json;charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();

        static Reply envelope(String code, String msg, Object content) {
            JsonObject o = new JsonObject();
            o.addProperty("return_code", code);
            o.addProperty("return_msg", msg);
            o.add("content", content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
            return text(o.toString(), "application/json;charset=utf-8");
        }

        static Reply text(String s, String type) {
            Reply r = new Reply();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            r.contentType = type;
            return r;
        }
    }

    /** One request: path variables, merged query/body parameters, the caller's account. */
    static final class Ctx {
        final State state;
        final Map<String, String> vars;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        JsonObject json;
        State.Account account;

        Ctx(State state, Map<String, String> vars) {
            this.state = state;
            this.vars = vars;
        }

        String var(String k) { return vars.get(k); }
        String p(String k) { return params.get(k); }
        String p(String k, String def) { String v = params.get(k); return v == null || v.isEmpty() ? def : v; }
        int pInt(String k, int def) { try { return Integer.parseInt(params.get(k).trim()); } catch (Exception e) { return def; } }
        long pCents(String k) { return State.cents(params.get(k)); }

        Reply ok(Object content) { return Reply.envelope("SUCCESS", "成功", content); }
        Reply ok(String msg, Object content) { return Reply.envelope("SUCCESS", msg, content); }
        Reply fail(String msg) { return Reply.envelope("FAIL", msg, null); }
    }

    private BackendServer(int port, State state) throws IOException {
        this.state = state;
        AuthRoutes.register(this);
        SecurityRoutes.register(this);
        MessageRoutes.register(this);
        MerchantRoutes.register(this);
        PersonRoutes.register(this);
        PayRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** A route that needs a valid login token. */
    void on(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, false, h)); }

    /** A route open without login. */
    void open(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, true, h)); }

    public static BackendServer start(int port) {
        try {
            String seed = System.getProperty("backend.seed", "stubs/server/seed.json");
            return new BackendServer(port, State.load(seed));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public State state() { return state; }

    public void stop() { server.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.envelope("FAIL", "服务器错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        String[] segs = path.substring(1).split("/");
        for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], "UTF-8");
        for (Route r : routes) {
            Map<String, String> vars = r.match(method, segs);
            if (vars == null) continue;
            Ctx c = new Ctx(state, vars);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                c.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            parseQuery(ex.getRequestURI().getRawQuery(), c.params);
            String ct = c.headers.getOrDefault("content-type", "");
            byte[] raw = readAll(ex.getRequestBody());
            if (!ct.startsWith("multipart/")) {
                String body = new String(raw, StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) {
                    c.json = new JsonParser().parse(body).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : c.json.entrySet())
                        if (e.getValue().isJsonPrimitive()) c.params.put(e.getKey(), e.getValue().getAsString());
                } else {
                    parseQuery(body, c.params);
                }
            }
            synchronized (state) {
                log(method + " " + path + " " + c.params);
                if (!r.open) {
                    c.account = state.byToken(c.headers.get("authorization"));
                    if (c.account == null) return c.fail("未登录或登录已失效(401)");
                    String who = vars.containsKey("id") ? vars.get("id") : vars.get("rn");
                    if (who != null && !c.account.is(who)) return c.fail("无权访问该账户");
                }
                return r.handler.handle(c);
            }
        }
        log("no route: " + method + " " + path);
        Reply r = Reply.envelope("FAIL", "接口不存在: " + path, null);
        r.status = 404;
        return r;
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }
}
