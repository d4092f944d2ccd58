// Stand-in for the commerce cart/order server and the dynamic-price-token server (commerce part): a small HTTP server on 127.0.0.1.
package standin.commerce;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the nine endpoints the commerce client calls: carts (GET), cart items (POST, DELETE),
 * voucher, billing-info and order (POST), product family (GET, PUT /{family}) and
 * /v1/dynamicPriceToken. Every call needs an Authorization header; cart calls also need the
 * x-intuit-cgcommerce-cart-id header. The client is pointed here by the setting
 * {@link #BASE_URL_SETTING}, which {@link #start()} sets.
 */
public final class CommerceStandInServer {
    public static final String BASE_URL_SETTING = "cgcommerce.baseUrl";
    private static final String CART_ID_HEADER = "x-intuit-cgcommerce-cart-id";

    private static final class Product {
        final String alias;
        final String family;
        final String displayName;
        final double price;

        Product(String alias, String family, String displayName, double price) {
            this.alias = alias;
            this.family = family;
            this.displayName = displayName;
            this.price = price;
        }
    }

    private static final class Cart {
        final Map<String, String> items = new LinkedHashMap<>(); // productAlias -> locale
        double voucherDiscount;
        String billingReceipt;
        String orderNumber;
    }

    private final HttpServer server;
    private final Map<String, Product> products = new HashMap<>();
    private final Map<String, Double> vouchers = new HashMap<>();
    private final Map<String, Cart> carts = new HashMap<>();
    private final Map<String, String> familyByUser = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final String catalogName = "TTO_CANADA";

    private CommerceStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free port of 127.0.0.1 and points the commerce client at it. */
    public static CommerceStandInServer start() throws IOException {
        CommerceStandInServer s = new CommerceStandInServer();
        s.server.start();
        System.setProperty(BASE_URL_SETTING, s.url());
        return s;
    }

    public void stop() {
        System.clearProperty(BASE_URL_SETTING);
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addProduct(String alias, String family, String displayName, double price) {
        products.put(alias, new Product(alias, family, displayName, price));
    }

    public synchronized void addVoucher(String code, double discount) {
        vouchers.put(code, discount);
    }

    /** Creates an empty cart with this id. */
    public synchronized void createCart(String cartId) {
        carts.put(cartId, new Cart());
    }

    /** Method and path of every request received, in order ("GET /v2/carts"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        requests.add(method + " " + path);
        String body = readBody(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isEmpty()) {
            send(ex, 401, error("missing Authorization"));
            return;
        }
        try {
            if (path.equals("/v1/dynamicPriceToken") && method.equals("POST")) {
                dynamicPriceToken(ex, body);
                return;
            }
            if (path.equals("/v2/users/product-family") && method.equals("GET")) {
                JsonObject family = new JsonObject();
                family.addProperty("productFamily", familyByUser.getOrDefault(auth, "STANDARD"));
                send(ex, 200, family.toString());
                return;
            }
            if (path.startsWith("/v2/users/product-family/") && method.equals("PUT")) {
                updateFamily(ex, auth, path.substring("/v2/users/product-family/".length()));
                return;
            }
            String cartId = ex.getRequestHeaders().getFirst(CART_ID_HEADER);
            if (cartId == null || cartId.isEmpty()) {
                send(ex, 400, error("missing " + CART_ID_HEADER));
                return;
            }
            switch (method + " " + path) {
                case "GET /v2/carts":
                    Cart cart = carts.get(cartId);
                    if (cart == null) {
                        send(ex, 404, error("no cart " + cartId));
                    } else {
                        send(ex, 200, cartJson(cartId, cart).toString());
                    }
                    return;
                case "POST /v2/carts/items":
                    addItems(ex, cartId, body);
                    return;
                case "DELETE /v2/carts/items":
                    removeItems(ex, cartId, body);
                    return;
                case "POST /v2/carts/voucher":
                    voucher(ex, cartId, body);
                    return;
                case "POST /v2/carts/billing-info":
                    billingInfo(ex, cartId, body);
                    return;
                case "POST /v2/carts/order":
                    order(ex, cartId, body);
                    return;
                default:
                    send(ex, 404, error("no such endpoint"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("bad request: " + e));
        }
    }

    private void dynamicPriceToken(HttpExchange ex, String body) throws IOException {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject price = req.getAsJsonObject("payload").getAsJsonObject("dynamicPriceDetails")
                .getAsJsonObject("inAppPriceDetails").getAsJsonObject("defaultPrice");
        if (req.get("package_name").getAsString().isEmpty() || req.get("sku_mapping").getAsString().isEmpty()
                || price.get("priceMicros").getAsLong() <= 0) {
            send(ex, 400, error("package, sku and a positive price are required"));
            return;
        }
        JsonObject res = new JsonObject();
        res.addProperty("dynamic_price_token", "dpt-" + UUID.randomUUID());
        send(ex, 200, res.toString());
    }

    private void updateFamily(HttpExchange ex, String auth, String family) throws IOException {
        boolean known = false;
        for (Product p : products.values()) {
            known |= p.family.equals(family);
        }
        if (!known) {
            send(ex, 404, error("no product family " + family));
            return;
        }
        familyByUser.put(auth, family);
        JsonObject res = new JsonObject();
        res.addProperty("productFamily", family);
        send(ex, 200, res.toString());
    }

    private void addItems(HttpExchange ex, String cartId, String body) throws IOException {
        Cart cart = carts.computeIfAbsent(cartId, id -> new Cart());
        JsonArray items = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("items");
        for (JsonElement e : items) {
            if (!products.containsKey(e.getAsJsonObject().get("productAlias").getAsString())) {
                send(ex, 400, error("unknown product " + e));
                return;
            }
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            cart.items.put(item.get("productAlias").getAsString(), item.get("locale").getAsString());
        }
        send(ex, 200, cartJson(cartId, cart).toString());
    }

    private void removeItems(HttpExchange ex, String cartId, String body) throws IOException {
        Cart cart = carts.get(cartId);
        if (cart == null) {
            send(ex, 404, error("no cart " + cartId));
            return;
        }
        for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("items")) {
            cart.items.remove(e.getAsJsonObject().get("productAlias").getAsString());
        }
        send(ex, 200, cartJson(cartId, cart).toString());
    }

    private void voucher(HttpExchange ex, String cartId, String body) throws IOException {
        Cart cart = carts.get(cartId);
        Double discount = vouchers.get(JsonParser.parseString(body).getAsJsonObject().get("voucherCode").getAsString());
        if (cart == null || discount == null) {
            send(ex, cart == null ? 404 : 400, error("unknown cart or voucher"));
            return;
        }
        cart.voucherDiscount = discount;
        send(ex, 200, "");
    }

    /** Accepts an ANDROID_PAY receipt (base64 of the store purchase JSON) for this cart's SKU. */
    private void billingInfo(HttpExchange ex, String cartId, String body) throws IOException {
        Cart cart = carts.get(cartId);
        if (cart == null) {
            send(ex, 404, error("no cart " + cartId));
            return;
        }
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject method = req.getAsJsonObject("paymentMethod");
        String receipt = receiptFor(cartId, method.get("type").getAsString(), method.getAsJsonObject("androidPaymentDetails"));
        if (receipt == null || !req.has("billingAddress") || !req.has("email")) {
            send(ex, 400, error("billing info needs an address, an email and a valid receipt for the cart"));
            return;
        }
        cart.billingReceipt = receipt;
        send(ex, 200, "");
    }

    private String receiptFor(String cartId, String type, JsonObject details) {
        if (!"ANDROID_PAY".equals(type) || details == null || details.get("receiptSignature") == null
                || details.get("receiptSignature").getAsString().isEmpty()) {
            return null;
        }
        String receiptData = details.get("receiptData").getAsString();
        String json = new String(Base64.getMimeDecoder().decode(receiptData), StandardCharsets.UTF_8);
        String productId = JsonParser.parseString(json).getAsJsonObject().get("productId").getAsString();
        return productId.equals(gdsSku(cartId)) ? receiptData : null;
    }

    private void order(HttpExchange ex, String cartId, String body) throws IOException {
        Cart cart = carts.get(cartId);
        if (cart == null || cart.items.isEmpty()) {
            send(ex, 404, error("no cart with items " + cartId));
            return;
        }
        if (cart.orderNumber != null) {
            send(ex, 409, error("order already placed"));
            return;
        }
        JsonObject details = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("paymentDetails");
        JsonObject android = details.getAsJsonObject("androidPaymentDetails");
        if (cart.billingReceipt == null || android == null
                || !cart.billingReceipt.equals(android.get("receiptData").getAsString())) {
            send(ex, 400, error("billing info with the same receipt must be saved first"));
            return;
        }
        cart.orderNumber = "ORD-" + (100000 + carts.size() * 7 + cart.items.size());
        JsonObject res = new JsonObject();
        res.addProperty("orderNumber", cart.orderNumber);
        res.addProperty("orderDate", java.time.LocalDate.now().toString());
        res.addProperty("orderQuoteId", "Q-" + cartId);
        res.addProperty("orderStatus", "COMPLETED");
        res.addProperty("total", total(cart));
        res.addProperty("paymentType", details.get("paymentType").getAsString());
        res.addProperty("creditForSalePriorityCode", "");
        res.add("priorityCodes", new JsonArray());
        res.add("segments", new JsonArray());
        res.addProperty("hasVoucher", cart.voucherDiscount > 0);
        JsonArray lines = new JsonArray();
        for (String alias : cart.items.keySet()) {
            Product p = products.get(alias);
            JsonObject line = new JsonObject();
            line.addProperty("offerId", p.alias);
            line.addProperty("backendProductAlias", p.alias);
            line.addProperty("listPrice", p.price);
            line.addProperty("purchasePrice", p.price);
            line.addProperty("description", p.displayName);
            line.addProperty("quantity", 1);
            line.addProperty("hasVoucher", cart.voucherDiscount > 0);
            lines.add(line);
        }
        res.add("lineItems", lines);
        send(ex, 200, res.toString());
    }

    private static String gdsSku(String cartId) {
        return "dsku." + cartId;
    }

    private double total(Cart cart) {
        double total = 0;
        for (String alias : cart.items.keySet()) {
            total += products.get(alias).price;
        }
        return Math.max(0, total - cart.voucherDiscount);
    }

    private JsonObject cartJson(String cartId, Cart cart) {
        JsonObject res = new JsonObject();
        res.addProperty("cartId", cartId);
        res.addProperty("total", total(cart));
        res.addProperty("totalFormatted", String.format(Locale.US, "$%.2f", total(cart)));
        res.addProperty("currency", "CAD");
        JsonArray items = new JsonArray();
        for (Map.Entry<String, String> e : cart.items.entrySet()) {
            Product p = products.get(e.getKey());
            JsonObject key = new JsonObject();
            key.addProperty("catalog", catalogName);
            key.addProperty("productAlias", p.alias);
            key.addProperty("productFamily", p.family);
            key.addProperty("locale", e.getValue());
            JsonObject item = new JsonObject();
            item.add("product", key);
            item.addProperty("displayName", p.displayName);
            item.addProperty("showDiscountedMsg", false);
            item.addProperty("removable", true);
            item.addProperty("remainingBalance", p.price);
            item.addProperty("remainingBalanceFormatted", String.format(Locale.US, "$%.2f", p.price));
            item.addProperty("strikeThroughPrice", 0.0);
            item.addProperty("strikeThroughPriceFormatted", "");
            items.add(item);
        }
        res.add("items", items);
        res.addProperty("gdsSku", cart.items.isEmpty() ? "" : gdsSku(cartId));
        return res;
    }

    private static String error(String message) {
        JsonObject res = new JsonObject();
        res.addProperty("error", message);
        return res.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
