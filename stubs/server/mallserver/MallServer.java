/*
 * Stand-in for the mall's own server, which can't be had here: a small working HTTP server (JDK
 * com.sun.net.httpserver and Gson) on 127.0.0.1 that answers every endpoint api.Api calls, with
 * in-memory state seeded from the JSON files in stubs/data. No SMS is sent: the codes it issues are
 * kept in Store.codes, where tests read them.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MallServer {
    /** The port the app's api_url string resource names. */
    public static final int PORT = Integer.getInteger("mallserver.port", 18080);

    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private static MallServer instance;

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;

    /** Starts the server once per JVM and returns it; later calls return the same one. */
    public static synchronized MallServer start() throws Exception {
        if (instance == null) {
            MallServer server = new MallServer();
            AccountRoutes.register(server);
            ShopRoutes.register(server);
            WalletRoutes.register(server);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.http.createContext("/", server::serve);
            server.http.start();
            instance = server;
        }
        return instance;
    }

    /** Registers the handler for one path, such as "/api/getUserLogin". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) {
        byte[] file = store.files.get(exchange.getRequestURI().getPath());
        if (file != null) {
            send(exchange, file, URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath()));
            return;
        }
        Object reply;
        try {
            Req req = new Req(this, exchange.getRequestURI().getPath(), readParams(exchange));
            Route route = routes.get(req.path);
            reply = route == null ? fail("no such endpoint: " + req.path) : route.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(String.valueOf(e.getMessage()));
        }
        send(exchange, (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, byte[] body, String type) {
        try {
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** {"code":1,"msg":msg,"data":data} */
    public static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** {"code":0,"msg":msg,"data":null} */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = ok(msg, null);
        m.put("code", 0);
        return m;
    }

    public Gson gson() {
        return gson;
    }
}
