// Stand-in for the pricing GraphQL endpoint and the user-data endpoint (app part): a small HTTP server on 127.0.0.1.
package standin.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.identity.IdentityServerStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST /graphql (the product line-up prices: data.Products.products.tto[] with
 * id "tto-{sku}-{en|fr}" and prices.primary {listPrice, campaignPrice}; a known priority code
 * lowers the campaign price) and GET /v1/users/me (the user behind the request's bearer token, as the identity
 * stand-in knows them: user id, e-mail, phone, names of the identity record). {@link #start()} points the app's settings
 * ttu.pricingUrl and ttu.iusWebServerUrl here.
 */
public final class AppStandInServer {
    public static final String PRICING_URL_SETTING = "ttu.pricingUrl";
    public static final String USER_DATA_URL_SETTING = "ttu.iusWebServerUrl";

    private static final Pattern PRIORITY_CODES = Pattern.compile("priorityCodes:\\s*\\[\"((?:[^\"\\\\]|\\\\.)*)\"]");

    private final HttpServer server;
    private final Map<String, double[]> listPrices = new LinkedHashMap<>();
    private final Map<String, Double> discounts = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int userDataFailuresLeft = 0;
    private final IdentityServerStandIn identity;

    private AppStandInServer(IdentityServerStandIn identity) throws IOException {
        this.identity = identity;
        // list prices by marketing SKU key (English, French)
        listPrices.put("free", new double[]{0, 0});
        listPrices.put("standard", new double[]{24.99, 24.99});
        listPrices.put("premier", new double[]{39.99, 39.99});
        listPrices.put("se", new double[]{59.99, 59.99});
        listPrices.put("diwm", new double[]{99.99, 99.99});
        listPrices.put("diwmse", new double[]{149.99, 149.99});
        listPrices.put("difm", new double[]{129.99, 129.99});
        listPrices.put("difmse", new double[]{199.99, 199.99});
        discounts.put("SPRING20", 0.20);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/graphql", this::pricing);
        server.createContext("/v1/users/me", this::userData);
    }

    /** Starts on a free port of 127.0.0.1 and points the app's pricing and user-data URLs at it; no user is known. */
    public static AppStandInServer start() throws IOException {
        return start(null);
    }

    /** Like {@link #start()}, the users being those of the identity stand-in. */
    public static AppStandInServer start(IdentityServerStandIn identity) throws IOException {
        AppStandInServer s = new AppStandInServer(identity);
        s.server.start();
        System.setProperty(PRICING_URL_SETTING, s.url() + "/graphql");
        System.setProperty(USER_DATA_URL_SETTING, s.url());
        return s;
    }

    public void stop() {
        System.clearProperty(PRICING_URL_SETTING);
        System.clearProperty(USER_DATA_URL_SETTING);
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests served so far, as "METHOD path". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The next n user-data calls answer 503 (to exercise the client's retries). */
    public void failUserData(int n) {
        userDataFailuresLeft = n;
    }

    private void pricing(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        if (!"POST".equals(ex.getRequestMethod())) {
            error(ex, 405, "POST only");
            return;
        }
        String query;
        try {
            query = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject().get("query").getAsString();
        } catch (Exception e) {
            error(ex, 400, "Body must be JSON with a query");
            return;
        }
        // Unlike a GraphQL server, this one does not parse the query. Any query containing these
        // three words gets the full price list, whatever fields it selects.
        if (!query.contains("products") || !query.contains("tto") || !query.contains("campaignPrice")) {
            error(ex, 400, "Unknown query");
            return;
        }
        double discount = 0;
        Matcher m = PRIORITY_CODES.matcher(query);
        if (m.find()) {
            String code = m.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
            Double d = discounts.get(code);
            if (d == null) {
                error(ex, 400, "Unknown priority code " + code);
                return;
            }
            discount = d;
        }
        JsonArray tto = new JsonArray();
        for (Map.Entry<String, double[]> e : listPrices.entrySet()) {
            for (int lang = 0; lang < 2; lang++) {
                double list = e.getValue()[lang];
                JsonObject primary = new JsonObject();
                primary.addProperty("listPrice", list);
                primary.addProperty("campaignPrice", Math.round(list * (1 - discount) * 100) / 100.0);
                JsonObject prices = new JsonObject();
                prices.add("primary", primary);
                JsonObject product = new JsonObject();
                product.addProperty("id", "tto-" + e.getKey() + (lang == 0 ? "-en" : "-fr"));
                product.add("prices", prices);
                tto.add(product);
            }
        }
        JsonObject products = new JsonObject();
        products.add("tto", tto);
        JsonObject productsRoot = new JsonObject();
        productsRoot.add("products", products);
        JsonObject data = new JsonObject();
        data.add("Products", productsRoot);
        JsonObject body = new JsonObject();
        body.add("data", data);
        send(ex, 200, body.toString());
    }

    private void userData(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        IdentityServerStandIn.User known = identity == null || authorization == null || !authorization.startsWith("Bearer ") ? null
                : identity.userOf(authorization.substring("Bearer ".length()).trim());
        if (known == null) {
            error(ex, 401, "Authorization required");
            return;
        }
        if (userDataFailuresLeft > 0) {
            userDataFailuresLeft--;
            error(ex, 503, "Service unavailable");
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", known.userId);
        if (known.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phoneNumber", known.phone);
            JsonArray phones = new JsonArray();
            phones.add(phone);
            user.add("phone", phones);
        }
        if (known.email != null) {
            JsonObject email = new JsonObject();
            email.addProperty("address", known.email);
            user.add("email", email);
        }
        if (known.identityRecord != null) {
            JsonObject name = new JsonObject();
            name.addProperty("givenName", known.identityRecord.get("firstName"));
            name.addProperty("surName", known.identityRecord.get("lastName"));
            JsonArray names = new JsonArray();
            names.add(name);
            user.add("fullName", names);
        }
        send(ex, 200, user.toString());
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(err);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        send(ex, code, body.toString());
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
