/*
 * Stand-in for the app's servers (bootstrap, multiplayer, push, ads, Facebook token/share, pages):
 * one local HTTP server on 127.0.0.1:8765, the address the app's settings name. Each area of the
 * app has its own handler class in this package, registered in start().
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalServer {
    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Every request received, in order: path and form/query parameters. */
    public static final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        server = s;
        // each area's endpoints (one line per handler class of this package)
        AdEndpoints.register();
        MpEndpoints.register();
        FacebookEndpoints.register();
        AuthEndpoints.register();
        InfoEndpoints.register();
        s.start();
    }

    /** Registers the handler of one path; the handlers of the app's areas call this from start(). */
    static void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                Request request = new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().getPath(), readParams(exchange));
                received.add(request);
                handler.handle(request, exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    interface Handler {
        void handle(Request request, HttpExchange exchange) throws IOException;
    }

    /** The requests received on one path, oldest first. */
    public static List<Request> receivedOn(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = body.toString(StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/json")) {
            params.put("json", text);
        } else {
            parseForm(text, params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Replies with the app's tag format: {@code <tag>value</tag>} for each entry. */
    static void replyTags(HttpExchange exchange, Map<String, ?> tags) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : tags.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        reply(exchange, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("local server on " + BASE);
    }
}
