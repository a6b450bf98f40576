/*
 * Stand-in for the app's REST hosts, which cannot be reached from here: one HTTPS server on
 * 127.0.0.1:443 answers every route that the app calls, computing each answer from the data file
 * beside it (data.json) and from the state it keeps in memory (State). The JVM is pointed at it by
 * settings only: -Djdk.net.hosts.file=stubs/hosts and a trust store that the build makes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StubServer {
    /** Answers one request; throwing gives a 500 with the message. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final List<Object[]> ROUTES = new ArrayList<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /**
     * Registers a handler for a method ("GET" or "POST"), a host ("*" for any) and a path without
     * its query; a path ending in "*" matches every path with that prefix.
     */
    public static void route(String method, String host, String path, Handler handler) {
        ROUTES.add(new Object[]{method, host, path, handler});
    }

    /**
     * Starts the server once per JVM (the flag is a system property, so a second class loader,
     * such as another Robolectric sandbox, finds it already running).
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubserver.running") != null) {
            return;
        }
        ContentRoutes.register();
        UserRoutes.register();
        PayRoutes.register();
        ServiceRoutes.register();
        MiscRoutes.register();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-tls.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.address", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stubserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("stubserver.running", "true");
    }

    private static void serve(HttpExchange exchange) {
        Response response;
        try {
            Request request = Request.from(exchange);
            Handler handler = find(request);
            response = handler == null
                    ? Response.error(404, "Not Found", "No existe la ruta " + request.path)
                    : handler.handle(request);
        } catch (Exception e) {
            response = Response.error(500, "Error", String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            if (response.location != null) {
                exchange.getResponseHeaders().set("Location", response.location);
            }
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    private static Handler find(Request request) {
        for (Object[] route : ROUTES) {
            String method = (String) route[0];
            String host = (String) route[1];
            String path = (String) route[2];
            boolean pathMatches = path.endsWith("*")
                    ? request.path.startsWith(path.substring(0, path.length() - 1))
                    : request.path.equals(path);
            if (method.equalsIgnoreCase(request.method)
                    && (host.equals("*") || host.equalsIgnoreCase(request.host)) && pathMatches) {
                return (Handler) route[3];
            }
        }
        return null;
    }

    /** One request: method, host, path, query and form parameters, headers and raw body. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";

        static Request from(HttpExchange exchange) throws Exception {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            request.path = exchange.getRequestURI().getRawPath();
            parse(exchange.getRequestURI().getRawQuery(), request.query);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            request.body = body.toString("UTF-8");
            String type = request.headers.getOrDefault("content-type", "");
            if (!request.body.startsWith("{") && (type.contains("form") || request.body.contains("="))) {
                parse(request.body, request.form);
            }
            return request;
        }

        private static void parse(String text, Map<String, String> into) throws Exception {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        }

        /** A parameter from the query, else the form body, else a JSON body; "" when absent. */
        public String param(String name) throws Exception {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (body.startsWith("{")) {
                return new JSONObject(body).optString(name, "");
            }
            return "";
        }

        /** A parameter where an empty value or the text "null" counts as absent. */
        public String optParam(String name) throws Exception {
            String value = param(name);
            return value.isEmpty() || value.equals("null") ? null : value;
        }
    }

    /** Status, content type and body of an answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Where a redirect sends the browser. */
        public String location;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response redirect(String location) {
            Response response = new Response(302, "text/plain", new byte[0]);
            response.location = location;
            return response;
        }

        public static Response json(JSONObject json) {
            return json(200, json);
        }

        public static Response json(int status, JSONObject json) {
            return new Response(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** An error in the shape PapayaError reads: {"name", "message"} with a 4xx status. */
        public static Response error(int status, String name, String message) {
            return json(status, new JSONObject(Map.of("name", name, "message", message)));
        }
    }
}
