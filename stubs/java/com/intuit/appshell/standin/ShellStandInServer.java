// Stand-in (app-shell part) for the servers the shell talks to and that can't be had here: the analytics
// upload (Segment settings and batches, event bus), the AppD events endpoint, the web shell host and the
// QBO hydration endpoint, the remote log (OIL) endpoint. A small HTTP server on 127.0.0.1 that records every request.
package com.intuit.appshell.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class ShellStandInServer {

    /** One request as received: method, path with query, headers and the (un-gzipped) body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    /** The plugins registered with the web shell (a JSON array of plugin configs); its page reports them when loaded. */
    public volatile String webShellPlugins = "[]";
    /** The host that hydration answers with in its QBO-Base-Url header; none when null. */
    public volatile String qboBaseUrl;
    /** Web sessions made by hydration: Authorization header and realm -> session id. */
    private final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    public ShellStandInServer() throws IOException {
        this(0);
    }

    private ShellStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** On a free port below 16384, for clients that take no higher port (the OIL endpoint configuration). */
    public static ShellStandInServer onLowPort() throws IOException {
        IOException last = null;
        for (int i = 0; i < 50; i++) {
            try {
                return new ShellStandInServer(10000 + (int) (Math.random() * 6000));
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next request received, waiting up to the given time; null if none came. */
    public Request takeRequest(long timeout, TimeUnit unit) throws InterruptedException {
        return requests.poll(timeout, unit);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(),
                new String(body, StandardCharsets.UTF_8)));

        String response;
        String contentType = "application/json";
        if (path.endsWith("/settings")) {
            // Segment project settings: only the Segment destination, with the key the client sent.
            response = "{\"integrations\":{\"Segment.io\":{\"apiKey\":\"" + path.replaceAll(".*/projects/([^/]*)/settings", "$1")
                    + "\"}},\"plan\":{\"track\":{}}}";
        } else if (path.startsWith("/hydrate")) {
            // Hydration (/hydrate/<realm>): the web session of the caller's authorization in that realm.
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String realm = path.replaceAll("^/hydrate/?([^?]*).*", "$1");
            if (authorization == null || realm.isEmpty()) {
                respond(exchange, 401, contentType, "{\"error\":\"an authorization and a realm are required\"}");
                return;
            }
            String session = sessions.computeIfAbsent(authorization + " " + realm, key -> java.util.UUID.randomUUID().toString());
            exchange.getResponseHeaders().add("Set-Cookie", "qbo.session=" + session + "; Path=/");
            if (qboBaseUrl != null) {
                exchange.getResponseHeaders().add("QBO-Base-Url", qboBaseUrl);
            }
            response = "{\"realmId\":\"" + realm + "\"}";
        } else if (path.startsWith("/webshell")) {
            // Web shell page: its script (run once the bridge is in the page) reports "loaded" with its plugins to native.
            contentType = "text/html";
            response = "<html><head><title>web shell</title></head><body><script>"
                    + "var IntuitWebShell = {loadWidget: function (id, version, props) {"
                    + " return MobileShell.sendMessage('widgetEvent', 'handle', {name: 'widgetLoaded', data: id}, {widgetId: id}); }};"
                    + "MobileShell.sendMessage('webShellEvent', 'handle', {name: 'loaded', data: JSON.stringify({pluginsConfig: "
                    + webShellPlugins + "})});"
                    + "</script></body></html>";
        } else {
            response = "{}";
        }
        respond(exchange, 200, contentType, response);
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String response) throws IOException {
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
