/*
 * Stand-in for the SDK's ad server, which can't be had here. A small JDK HTTP server listening on the address
 * the app's manifest names (meta-data com.quaderia.sdk.SERVER_URL, on this machine). It answers the SDK's requests
 * from what they carry and from the data file beside it (promotions.json), serves placeholder images, and records
 * every request it receives so that a run can read them back.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class AdServer {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** An answer: status, content type and body (null body = none). */
    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(int status, String json) {
            return new Answer(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer empty(int status) {
            return new Answer(status, null, null);
        }
    }

    /** Answers the requests of one path. */
    public interface Route {
        Answer answer(AdServer server, Received request) throws Exception;
    }

    private final HttpServer http;
    private final String baseUrl;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private AdServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        this.baseUrl = baseUrl;
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server on baseUrl (e.g. the manifest's http://127.0.0.1:port) with the SDK's routes. */
    public static AdServer start(String baseUrl) throws IOException {
        AdServer server = new AdServer(baseUrl);
        Routes.install(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Sets (or replaces, e.g. to answer an error) the route of a path. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received on a path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received)
            if (r.path.equals(path))
                list.add(r);
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Received request = new Received(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            received.add(request);
            Route route = routes.get(request.path);
            if (route == null) {
                String prefix = request.path.substring(0, request.path.lastIndexOf('/') + 1);
                route = routes.get(prefix);
            }
            Answer answer;
            try {
                answer = route == null ? Answer.empty(404) : route.answer(this, request);
            } catch (Exception e) {
                answer = Answer.json(500, "{\"error\":\"" + e + "\"}");
            }
            if (answer.contentType != null)
                exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            if (answer.body == null || answer.status == 204) {
                exchange.sendResponseHeaders(answer.status, -1);
            } else {
                exchange.sendResponseHeaders(answer.status, answer.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
