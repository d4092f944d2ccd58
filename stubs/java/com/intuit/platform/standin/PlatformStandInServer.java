// Stand-in (platform part) for the servers of the platform libraries that can't be had here: the analytics
// upload, the log and metrics endpoints, the experiment config and tracking service, the push gateway and
// the signed config service. A small HTTP(S) server on 127.0.0.1 that records every request and answers
// from what it was given: fixed documents (e.g. a config and its signature file, a protobuf cache) or a
// responder computed from the request (the push gateway checks what a registration must carry).
package com.intuit.platform.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

public class PlatformStandInServer {

    /** One request as received: method, path with query, headers and the body (un-gzipped when gzip). */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** An answer: status, content type and body. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Responder {
        Response respond(Request request);
    }

    private final HttpServer server;
    private final String scheme;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final Map<String, Responder> responders = new ConcurrentHashMap<>();

    /** Plain HTTP. */
    public PlatformStandInServer() throws IOException {
        this(null);
    }

    /** HTTPS with the given server context when it is not null (the code under test must trust its certificate). */
    public PlatformStandInServer(SSLContext sslContext) throws IOException {
        this(sslContext, 0);
    }

    /**
     * On a free port below 16384 (the logging endpoint configuration refuses higher ports), plain HTTP.
     */
    public static PlatformStandInServer onLowPort() throws IOException {
        java.util.Random random = new java.util.Random();
        for (int attempt = 0; ; attempt++) {
            try {
                return new PlatformStandInServer(null, 10000 + random.nextInt(6384));
            } catch (java.net.BindException e) {
                if (attempt > 50) {
                    throw e;
                }
            }
        }
    }

    private PlatformStandInServer(SSLContext sslContext, int port) throws IOException {
        if (sslContext != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = https;
            scheme = "https";
        } else {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            scheme = "http";
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, for code that takes a host name. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return scheme + "://" + hostAndPort() + path;
    }

    /** Serves this document for every request on the path (without query). */
    public void put(String path, Response response) {
        responders.put(path, request -> response);
    }

    /** Answers every request whose path (without query) starts with the prefix; the longest prefix wins. */
    public void respond(String pathPrefix, Responder responder) {
        responders.put(pathPrefix + "*", responder);
    }

    /** The next request received, waiting up to the given time; null if none came. */
    public Request takeRequest(long timeout, TimeUnit unit) throws InterruptedException {
        return requests.poll(timeout, unit);
    }

    public void stop() {
        server.stop(0);
    }

    private Responder responderFor(String path) {
        Responder exact = responders.get(path);
        if (exact != null) {
            return exact;
        }
        Responder best = null;
        int bestLength = -1;
        for (Map.Entry<String, Responder> e : responders.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*")) {
                String prefix = key.substring(0, key.length() - 1);
                if (path.startsWith(prefix) && prefix.length() > bestLength) {
                    best = e.getValue();
                    bestLength = prefix.length();
                }
            }
        }
        return best;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ((encoding != null && encoding.contains("gzip")) || (type != null && type.contains("gzip"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), body);
            Responder responder = responderFor(exchange.getRequestURI().getPath());
            Response response = responder == null ? new Response(404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8))
                    : responder.respond(request);
            requests.add(request);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
