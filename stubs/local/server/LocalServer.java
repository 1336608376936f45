package local.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the remote servers the games and weather parts call (the weather query server and
 * the H5 game pages): a small HTTP server on this machine's loopback address. It answers each path
 * with the body it was given (a path ends in "*" to match every path under it), records the
 * requests it got, and answers 404 to anything else. A path may also get a Handler that works its
 * answer out from the request, as the real server would. The app's shipped config points its
 * servers at http://127.0.0.1:PORT (the setting that names this machine); tests start the server
 * there with new LocalServer(LocalServer.PORT).
 */
public final class LocalServer {
    private final HttpServer server;
    /** The port that the app's shipped config names for its servers. */
    public static final int PORT = 8931;

    /** Works an answer out from a request. */
    public interface Handler {
        /** The answer's body; null answers 404. */
        String answer(String method, String path, String query, String body) throws IOException;
    }

    /** Works a binary answer (an image, a zip) out from a request. */
    public interface BytesHandler {
        /** The answer's bytes; null answers 404. */
        byte[] answer(String path) throws IOException;
    }

    /** A path's answer: its bytes, or null for 404. */
    private interface Answer {
        byte[] answer(String method, String path, String query, String body) throws IOException;
    }

    private static final class Route {
        final String contentType;
        final Answer answer;

        Route(String contentType, Answer answer) {
            this.contentType = contentType;
            this.answer = answer;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public LocalServer() throws IOException {
        this(0);
    }

    /**
     * On the given port of the loopback address (0: any free port). Builds running side by side on
     * this machine share the fixed port, so a busy port is waited for (up to three minutes).
     */
    public LocalServer(int port) throws IOException {
        server = bind(port);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Another run on this machine may hold the fixed port for a while: wait up to three minutes for it. */
    private static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (port == 0 || i >= 1800) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public LocalServer serve(String path, String contentType, String body) {
        routes.put(path, new Route(contentType, (method, asked, query, request) -> body.getBytes(StandardCharsets.UTF_8)));
        return this;
    }

    /** Answers the path (or every path under it, for a path ending in "*") through the handler. */
    public LocalServer handle(String path, String contentType, Handler handler) {
        routes.put(path, new Route(contentType, (method, asked, query, request) -> {
            String answer = handler.answer(method, asked, query, request);
            return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }));
        return this;
    }

    /** Answers the path (or every path under it, for a path ending in "*") with the handler's bytes. */
    public LocalServer handleBytes(String path, String contentType, BytesHandler handler) {
        routes.put(path, new Route(contentType, (method, asked, query, request) -> handler.answer(asked)));
        return this;
    }

    /** Each request as "METHOD path?query body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = readBody(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + request);
        Route route = find(path);
        byte[] answer = route == null ? null : route.answer.answer(exchange.getRequestMethod(), path, query, request);
        byte[] body = answer != null ? answer : "not found".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : route.contentType);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
