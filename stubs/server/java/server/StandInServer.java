// Stand-in for the app's backend: a loopback HTTP server (JDK com.sun.net.httpserver) with a routing table path -> handler.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    static final class Route {
        final String method;
        final boolean signed;
        final Api.Handler handler;

        Route(String method, boolean signed, Api.Handler handler) {
            this.method = method;
            this.signed = signed;
            this.handler = handler;
        }
    }

    public StandInServer() {
        this(Store.load());
    }

    public StandInServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        HomeApi.register(this);
        StationApi.register(this);
        ChargeApi.register(this);
        CouponApi.register(this);
        RechargeApi.register(this);
        CompanyApi.register(this);
        BillApi.register(this);
        FeedbackApi.register(this);
        NewsApi.register(this);
    }

    /** A JSON POST whose query must carry sign = md5(body). */
    public void post(String path, Api.Handler h) {
        route("POST", path, true, h);
    }

    public void get(String path, Api.Handler h) {
        route("GET", path, false, h);
    }

    /** A path ending in "/*" matches every path under it (Req.rest() is the part after it). */
    public void route(String method, String path, boolean signed, Api.Handler h) {
        if (routes.put(path, new Route(method, signed, h)) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.start();
        log("listening on " + base());
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Api.Reply reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String prefix = null;
            Route route = routes.get(path);
            if (route == null) {
                for (String p : routes.keySet()) {
                    if (p.endsWith("/*") && path.startsWith(p.substring(0, p.length() - 1))
                            && (prefix == null || p.length() > prefix.length())) {
                        prefix = p;
                    }
                }
                route = prefix == null ? null : routes.get(prefix);
            }
            if (route == null) {
                reply = Api.envelope(404, "fail", 404, "接口不存在: " + path, null);
            } else if (!route.method.equals(method)) {
                reply = Api.envelope(405, "fail", 405, "请求方式错误: " + method, null);
            } else {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                if (route.signed && !Api.md5(raw).equals(query.get("sign"))) {
                    reply = Api.envelope(200, "fail", Api.BAD_SIGN, "签名错误", null);
                } else {
                    String rest = prefix == null ? "" : path.substring(prefix.length() - 1);
                    Api.Req req = new Api.Req(this, path, rest, query, raw, ex.getRequestHeaders().getFirst("Content-Type"));
                    synchronized (store) {
                        reply = Api.run(route.handler, req);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            reply = Api.envelope(500, "fail", 500, "服务器错误: " + e, null);
        }
        log(method + " " + ex.getRequestURI() + " -> " + reply.http + " " + reply.summary);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** Manual tries: java -cp out:gson.jar:data server.StandInServer [port, default 8080]. */
    public static void main(String[] args) throws IOException {
        new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
