// Stand-in for the identity server (OAuth tokens, client activation, evaluate-auth and its challenges, sign-up,
// sign-out, user info, captcha page, problem reports); sign-in part. A plain in-memory HTTP server on 127.0.0.1, started by the tests and the app start.
package standin.identity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves the requests of the authorization client:
 * <ul>
 * <li>authorization server: {@code oauth2/v1/clients}, {@code oauth2/v1/tokens/bearer} (client_credentials, password,
 * authorization_code, refresh_token), {@code oauth2/v1/tokens/revoke};</li>
 * <li>access server: {@code v2/oauth2codes/evaluate_auth} (identifier-first policy: SELECT_ACCOUNT when the identifier
 * names several accounts, PASSWORD, then for users with two-step verification what their contact info allows: SMS_OTP and
 * VOICE_OTP (phone), EMAIL_OTP (e-mail), TIME_BASED_OTP (authenticator app); codes are kept per user and challenge; then the user's
 * pending post-auth challenges, answered with tokens (IDENTITY_PROOFING offered with CARE); step-up asks for the password again), {@code verify_challenge},
 * {@code send_challenge_code}, {@code hydration_url}, {@code v1/policies/verify_auth} (compliant when the evaluation behind the session's tokens
 * was asked for every policy named);</li>
 * <li>accounts server: sign-up {@code v1/users}, phone availability, e-mail validation, contact-info status, consent,
 * phone confirmations, user update, password update, best account, select accounts, identity proofing questions/answers;</li>
 * <li>captcha page {@code app/captcha?redirect_url=..}: "solved" at once, it redirects to {@code redirect_url?captcha_token=..};
 * after {@link #wrongPasswordsBeforeCaptcha} wrong passwords a user's next password sign-in must carry such a token (header {@code intuit_captcha_response}),
 * else it is answered with {@code intuit_captcha_required: true};</li>
 * <li>problem reports: {@code POST db/<table>} ({@code QUICKBASE-ACTION: API_AddRecord}, XML), answered with the record id.</li>
 * </ul>
 * Identity errors are {@code {responseCode, responseMessage}}; OAuth errors {@code {error, error_description}}.
 */
public class IdentityServerStandIn {
    /** Access tokens live this long (seconds); a test may shorten it to exercise refreshing. */
    public volatile long accessTokenLifetimeSeconds = 3600;
    /** After this many wrong passwords in a row, password sign-in of that user needs a solved captcha. */
    public volatile int wrongPasswordsBeforeCaptcha = 3;

    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private final Map<String, String> clients = new ConcurrentHashMap<>();          // clientId -> secret
    private final Map<String, User> usersByName = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, AuthContext> authContexts = new ConcurrentHashMap<>();
    private final Map<String, AuthContext> authorizationCodes = new ConcurrentHashMap<>();
    private final Map<String, String> codesSent = new ConcurrentHashMap<>();             // username + " " + challenge type -> code
    private final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();       // username -> count
    private final java.util.Set<String> captchaTokens = ConcurrentHashMap.newKeySet();
    private final java.util.List<String> problemReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A user account. */
    public static class User {
        public final String username;
        public final String userIdPseudonym = UUID.randomUUID().toString();
        public final String userId = UUID.randomUUID().toString();
        public String email;
        public String phone;
        public String password;
        public boolean twoStepVerification;
        /** Challenges asked after sign-in (e.g. CONSENT_7216_TY18, PASSWORD_RESET, COLLECT_RECOVERY_EMAIL), in order;
         * each is done by its request (consent, password update, recovery-info update). */
        public final java.util.List<String> pendingChallenges = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** What identity proofing checks the user against (firstName, lastName, birthdate yyyy-MM-dd, socialSecurityNumber,
         * postalCode, city); the out-of-wallet question asks for the city. */
        public Map<String, String> identityRecord;
        /** Shared secret of the user's authenticator app (TOTP, RFC 6238), or null. */
        public byte[] authenticatorSecret;

        User(String username, String email, String phone, String password) {
            this.username = username;
            this.email = email;
            this.phone = phone;
            this.password = password;
        }
    }

    private static class Token {
        final User user;              // null for an app (client credentials) token
        final long expiresAtMillis;
        final java.util.Set<String> policies;   // the policies the authentication behind the token met

        Token(User user, long expiresAtMillis, java.util.Set<String> policies) {
            this.user = user;
            this.expiresAtMillis = expiresAtMillis;
            this.policies = policies;
        }
    }

    private static class AuthContext {
        final String id = UUID.randomUUID().toString();
        String identifier;            // as the user typed it
        java.util.List<User> candidates;
        User user;                    // null until one of several candidates is selected
        boolean passwordPassed;
        boolean secondFactorPassed;
        boolean stepUp;
        java.util.Set<String> policies; // the policies the evaluation was asked for
    }

    private IdentityServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "identity-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a stand-in on the given port of 127.0.0.1 (0 picks a free one). */
    public static IdentityServerStandIn start(int port) throws IOException {
        IdentityServerStandIn standIn = new IdentityServerStandIn(port);
        standIn.server.start();
        return standIn;
    }

    /** The base URL to configure as every server base URL (ends with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an account, as if it had signed up earlier. */
    public User addUser(String username, String email, String phone, String password) {
        User user = new User(username, email, phone, password);
        usersByName.put(username.toLowerCase(Locale.US), user);
        return user;
    }

    public User findUser(String identifier) {
        java.util.List<User> users = findUsers(identifier);
        return users.isEmpty() ? null : users.get(0);
    }

    /** The accounts an identifier names (an e-mail address or phone may belong to several). */
    public java.util.List<User> findUsers(String identifier) {
        java.util.List<User> users = new java.util.ArrayList<>();
        for (User user : usersByName.values()) {
            if (identifier != null && (user.username.equalsIgnoreCase(identifier) || identifier.equalsIgnoreCase(user.email)
                    || (user.phone != null && digits(user.phone).equals(digits(identifier))))) {
                users.add(user);
            }
        }
        return users;
    }

    /** The code the user's authenticator app shows now (TOTP: HMAC-SHA1, 30 s steps, 6 digits). */
    public String authenticatorCode(User user) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(user.authenticatorSecret, "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = java.nio.ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format(Locale.US, "%06d", binary % 1_000_000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The problem reports received (their XML request documents). */
    public java.util.List<String> problemReports() {
        return problemReports;
    }

    /** The one-time code last "sent" to the user for a challenge type (SMS, VOICE, EMAIL, SMS_OOW) or confirmation
     * channel; there is no phone or mailbox here. */
    public String codeSent(User user, String challengeType) {
        return codesSent.get(user.username + " " + challengeType);
    }

    /** The user of a valid access token, or null (an app token or an unknown or expired one). */
    public User userOf(String accessToken) {
        Token token = validToken(accessToken);
        return token == null ? null : token.user;
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = readBody(exchange.getRequestBody());
            if (path.startsWith("/oauth2/v1/")) {
                handleOAuth(exchange, path, body);
            } else if (path.equals("/app/captcha")) {
                String query = exchange.getRequestURI().getRawQuery();
                String token = UUID.randomUUID().toString();
                captchaTokens.add(token);
                exchange.getResponseHeaders().set("Location", parseForm(query == null ? "" : query).get("redirect_url") + "?captcha_token=" + token);
                send(exchange, 302, "text/html", "");
            } else if (path.startsWith("/db/")) {
                problemReports.add(body);
                send(exchange, 200, "application/xml", "<qdbapi><action>" + exchange.getRequestHeaders().getFirst("QUICKBASE-ACTION")
                        + "</action><errcode>0</errcode><errtext>No error</errtext><rid>" + problemReports.size() + "</rid></qdbapi>");
            } else if (path.startsWith("/app/") || path.startsWith("/legal/")) {
                send(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
            } else {
                handleIdentity(exchange, method, path, body);
            }
        } catch (Exception e) {
            sendJson(exchange, 500, identityError("INTERNAL_ERROR", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void handleOAuth(HttpExchange exchange, String path, String body) throws IOException {
        Map<String, String> form = parseForm(body);
        if (path.equals("/oauth2/v1/clients")) {
            if (isBlank(form.get("x_app_token"))) {
                sendJson(exchange, 401, oauthError("invalid_client", "An app token is required"));
                return;
            }
            String clientId = "client-" + UUID.randomUUID();
            String secret = UUID.randomUUID().toString();
            clients.put(clientId, secret);
            JsonObject json = new JsonObject();
            json.addProperty("client_id", clientId);
            json.addProperty("client_secret", secret);
            sendJson(exchange, 200, json);
            return;
        }
        if (!isClientAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, oauthError("invalid_client", "Client authentication failed"));
            return;
        }
        if (path.equals("/oauth2/v1/tokens/revoke")) {
            refreshTokens.remove(form.getOrDefault("token", ""));
            send(exchange, 200, "application/json", "");
            return;
        }
        if (!path.equals("/oauth2/v1/tokens/bearer")) {
            sendJson(exchange, 404, oauthError("not_found", path));
            return;
        }
        String grantType = form.getOrDefault("grant_type", "");
        switch (grantType) {
            case "client_credentials": {
                JsonObject json = new JsonObject();
                json.addProperty("access_token", issueAccessToken(null, java.util.Collections.emptySet()));
                json.addProperty("token_type", "bearer");
                json.addProperty("expires_in", accessTokenLifetimeSeconds);
                sendJson(exchange, 200, json);
                return;
            }
            case "password": {
                User user = findUser(form.get("username"));
                if (user != null && wrongPasswords.getOrDefault(user.username, 0) >= wrongPasswordsBeforeCaptcha
                        && !captchaTokens.remove(String.valueOf(exchange.getRequestHeaders().getFirst("intuit_captcha_response")))) {
                    exchange.getResponseHeaders().set("intuit_captcha_required", "true");
                    sendJson(exchange, 401, oauthError("invalid_grant", "A captcha is required"));
                    return;
                }
                if (user != null && !user.password.equals(form.get("password"))) {
                    wrongPasswords.merge(user.username, 1, Integer::sum);
                }
                if (user == null || !user.password.equals(form.get("password"))) {
                    sendJson(exchange, 401, oauthError("invalid_grant", "The user ID or password is incorrect"));
                    return;
                }
                wrongPasswords.remove(user.username);
                sendJson(exchange, 200, userTokens(user, java.util.Collections.emptySet()));
                return;
            }
            case "authorization_code": {
                AuthContext context = authorizationCodes.remove(form.getOrDefault("code", ""));
                if (context == null) {
                    sendJson(exchange, 400, oauthError("invalid_grant", "Unknown or used authorization code"));
                    return;
                }
                sendJson(exchange, 200, userTokens(context.user, context.policies));
                return;
            }
            case "refresh_token": {
                Token token = refreshTokens.get(form.getOrDefault("refresh_token", ""));
                if (token == null) {
                    sendJson(exchange, 400, oauthError("invalid_grant", "The refresh token is invalid"));
                    return;
                }
                JsonObject json = new JsonObject();
                json.addProperty("access_token", issueAccessToken(token.user, token.policies));
                json.addProperty("token_type", "bearer");
                json.addProperty("expires_in", accessTokenLifetimeSeconds);
                sendJson(exchange, 200, json);
                return;
            }
            default:
                sendJson(exchange, 400, oauthError("unsupported_grant_type", grantType));
        }
    }

    private void handleIdentity(HttpExchange exchange, String method, String path, String body) throws IOException {
        Token token = bearer(exchange);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();

        if (path.equals("/v1/users") && method.equals("GET")) {
            String query = exchange.getRequestURI().getRawQuery();
            String phone = parseForm(query == null ? "" : query).get("phone");
            if (token == null) {
                sendJson(exchange, 401, identityError("ACCESS_DENIED", "Authorization required"));
            } else if (findUser(phone) == null) {
                sendJson(exchange, 499, identityError("USER_NOT_FOUND", "No user with this phone"));
            } else {
                sendJson(exchange, 200, new JsonObject());
            }
            return;
        }
        if (path.equals("/v1/users") && method.equals("POST")) {
            if (token == null) {
                sendJson(exchange, 401, identityError("ACCESS_DENIED", "Authorization required"));
                return;
            }
            String username = string(request, "username");
            String password = string(request, "password");
            if (isBlank(username) || isBlank(password)) {
                sendJson(exchange, 400, identityError("INVALID_ARGUMENT", "A user ID and a password are required"));
                return;
            }
            if (findUser(username) != null || findUser(string(request, "email")) != null) {
                sendJson(exchange, 400, identityError("DUPLICATE_USER", "This account already exists"));
                return;
            }
            User user = addUser(username, string(request, "email"), string(request, "phone"), password);
            JsonObject json = new JsonObject();
            json.addProperty("username", user.username);
            json.addProperty("userIdPseudonym", user.userIdPseudonym);
            sendJson(exchange, 200, json);
            return;
        }
        if (path.equals("/v1/validation/emails/validate")) {
            String address = string(request, "address");
            JsonObject result = new JsonObject();
            result.addProperty("statusType", address != null && address.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") ? "VALID" : "ERROR");
            JsonArray list = new JsonArray();
            list.add(result);
            JsonObject json = new JsonObject();
            json.add("validationResponse", list);
            sendJson(exchange, 200, json);
            return;
        }
        if (path.equals("/v1/users/best_account")) {
            sendJson(exchange, 200, new JsonObject());
            return;
        }
        if (path.equals("/v1/users/me/select_accounts")) {
            AuthContext context = authContexts.get(String.valueOf(exchange.getRequestHeaders().getFirst("intuit_auth_context_id")));
            if (token == null || context == null) {
                sendJson(exchange, 401, identityError("ACCESS_DENIED", "Authorization and an auth context are required"));
                return;
            }
            JsonArray accounts = new JsonArray();
            for (User candidate : context.candidates) {
                JsonObject account = new JsonObject();
                account.add("user", userJson(candidate));
                accounts.add(account);
            }
            JsonObject json = new JsonObject();
            json.add("userExtInfo", accounts);
            sendJson(exchange, 200, json);
            return;
        }
        if (path.startsWith("/v2/oauth2codes/") || path.equals("/v1/policies/verify_auth")) {
            handleAccess(exchange, path, request, token);
            return;
        }

        // Everything else acts on the signed-in user.
        if (token == null || token.user == null) {
            sendJson(exchange, 401, identityError("ACCESS_DENIED", "A user access token is required"));
            return;
        }
        User user = token.user;
        switch (path) {
            case "/v1/users/me/check_contact_info_status": {
                JsonObject json = new JsonObject();
                json.addProperty("emailUpdateRequired", isBlank(user.email));
                json.addProperty("emailConfirmationRequired", false);
                json.addProperty("emailResponseRequired", false);
                json.addProperty("phoneUpdateRequired", false);
                json.addProperty("phoneConfirmationRequired", false);
                json.addProperty("fullNameUpdateRequired", false);
                json.addProperty("securityContentRequired", false);
                json.add("user", userJson(user));
                sendJson(exchange, 200, json);
                return;
            }
            case "/v1/users/me": {
                JsonObject update = request.has("user") ? request.getAsJsonObject("user") : new JsonObject();
                if (update.has("password") && !update.get("password").isJsonNull()) {
                    if (!user.password.equals(string(request, "currentPassword"))) {
                        sendJson(exchange, 401, identityError("INVALID_CREDENTIALS", "The current password is incorrect"));
                        return;
                    }
                    user.password = update.get("password").getAsString();
                }
                if (update.has("phone") && update.get("phone").isJsonArray() && update.getAsJsonArray("phone").size() > 0) {
                    user.phone = string(update.getAsJsonArray("phone").get(0).getAsJsonObject(), "phoneNumber");
                    user.pendingChallenges.removeAll(java.util.Arrays.asList("COLLECT_RECOVERY_PHONE", "COLLECT_CONFIRM_RECOVERY_PHONE", "COLLECT_RECOVERY_EMAIL_OR_PHONE"));
                }
                if (update.has("email") && update.get("email").isJsonObject()) {
                    user.email = string(update.getAsJsonObject("email"), "address");
                    user.pendingChallenges.removeAll(java.util.Arrays.asList("COLLECT_RECOVERY_EMAIL", "COLLECT_RECOVERY_EMAIL_OR_PHONE"));
                }
                sendJson(exchange, 200, new JsonObject());
                return;
            }
            case "/v1/users/me/password": {
                user.password = string(request, "password");
                user.pendingChallenges.removeAll(java.util.Arrays.asList("PASSWORD_RESET", "COLLECT_PASSWORD"));
                sendJson(exchange, 200, new JsonObject());
                return;
            }
            case "/v2/users/confirmations": {
                String channel = user.username + " " + string(request, "channelType");
                if (method.equals("POST")) {
                    codesSent.put(channel, newCode());
                    JsonObject format = new JsonObject();
                    format.addProperty("minLength", 6);
                    JsonObject json = new JsonObject();
                    json.add("tokenFormat", format);
                    sendJson(exchange, 200, json);
                } else if (codesSent.containsKey(channel) && codesSent.get(channel).equals(string(request, "confirmationId"))) {
                    sendJson(exchange, 200, new JsonObject());
                } else {
                    sendJson(exchange, 400, identityError("INVALID_CONFIRMATION_ID", "The code is incorrect"));
                }
                return;
            }
            case "/v1/users/consent":
                for (JsonElement consent : request.getAsJsonArray("consent")) {
                    if (consent.getAsJsonObject().get("consented").getAsBoolean()) {
                        user.pendingChallenges.remove("CONSENT_7216_TY18");
                    }
                }
                sendJson(exchange, 200, new JsonObject());
                return;
            case "/v1/identity_proofing/questions": {
                Map<String, String> record = user.identityRecord;
                JsonArray questions = new JsonArray();
                if (record != null && record.get("firstName").equalsIgnoreCase(string(request, "firstName"))
                        && record.get("lastName").equalsIgnoreCase(string(request, "lastName"))
                        && String.valueOf(string(request, "birthdate")).startsWith(record.get("birthdate"))
                        && digits(record.get("socialSecurityNumber")).equals(digits(string(request, "socialSecurityNumber")))
                        && record.get("postalCode").equals(string(request, "postalCode"))) {
                    JsonArray choices = new JsonArray();
                    for (String city : new String[] {"Albany", record.get("city"), "Tulsa", "None of these"}) {
                        JsonObject choice = new JsonObject();
                        choice.addProperty("id", city.toLowerCase(Locale.US));
                        choice.addProperty("text", city);
                        choices.add(choice);
                    }
                    JsonObject question = new JsonObject();
                    question.addProperty("id", "city");
                    question.addProperty("questionText", "In which of these cities have you lived?");
                    question.add("choices", choices);
                    questions.add(question);
                }
                JsonObject json = new JsonObject();
                json.add("questions", questions);
                sendJson(exchange, 200, json);
                return;
            }
            case "/v1/identity_proofing/answers": {
                boolean passed = user.identityRecord != null && request.getAsJsonArray("answers").size() == 1;
                for (JsonElement answer : request.getAsJsonArray("answers")) {
                    passed &= user.identityRecord.get("city").equalsIgnoreCase(string(answer.getAsJsonObject(), "answer"));
                }
                if (passed) {
                    user.pendingChallenges.remove("IDENTITY_PROOFING");
                }
                JsonObject json = new JsonObject();
                json.addProperty("passed", passed);
                json.addProperty("requiresEvaluation", passed);
                sendJson(exchange, 200, json);
                return;
            }
            case "/v1/users/me/record_contact_info_status":
                sendJson(exchange, 200, new JsonObject());
                return;
            case "/v1/users/me/merge_candidates": {
                JsonArray identifiers = new JsonArray();
                if (user.email != null) {
                    JsonObject email = new JsonObject();
                    email.addProperty("type", "EMAIL");
                    email.addProperty("value", user.email);
                    identifiers.add(email);
                }
                JsonObject json = new JsonObject();
                json.add("authenticators", identifiers);
                sendJson(exchange, 200, json);
                return;
            }
            default:
                sendJson(exchange, 404, identityError("NOT_FOUND", path));
        }
    }

    private void handleAccess(HttpExchange exchange, String path, JsonObject request, Token token) throws IOException {
        if (token == null) {
            sendJson(exchange, 401, identityError("ACCESS_DENIED", "Authorization required"));
            return;
        }
        String contextId = exchange.getRequestHeaders().getFirst("intuit_auth_context_id");
        AuthContext context = contextId == null ? null : authContexts.get(contextId);
        switch (path) {
            case "/v2/oauth2codes/evaluate_auth": {
                String identifier = identifierOf(request);
                if (identifier != null) {
                    if (context == null || !identifier.equalsIgnoreCase(context.identifier)) {
                        java.util.List<User> users = findUsers(identifier);
                        if (users.isEmpty()) {
                            sendJson(exchange, 400, identityError("USER_NOT_FOUND", "No account matches " + identifier));
                            return;
                        }
                        context = new AuthContext();
                        context.identifier = identifier;
                        context.candidates = users;
                        context.user = users.size() == 1 ? users.get(0) : null;
                        context.policies = policyNames(request);
                        authContexts.put(context.id, context);
                    }
                } else if (token.user != null) {
                    // A signed-in user evaluating again (step-up): the password is asked for again.
                    if (context == null || context.user != token.user || !context.stepUp) {
                        context = new AuthContext();
                        context.user = token.user;
                        context.stepUp = true;
                        context.secondFactorPassed = true;
                        context.policies = policyNames(request);
                        authContexts.put(context.id, context);
                    }
                } else if (context == null) {
                    sendJson(exchange, 400, identityError("INVALID_ARGUMENT", "No identifier to evaluate"));
                    return;
                }
                sendJson(exchange, 200, evaluation(context));
                return;
            }
            case "/v2/oauth2codes/verify_challenge": {
                if (context == null) {
                    sendJson(exchange, 400, identityError("CHALLENGE_TOKEN_INVALID", "Unknown auth context"));
                    return;
                }
                String type = string(request, "challengeType");
                String code = string(request, "code");
                if ("PASSWORD".equals(type)) {
                    if (!context.user.password.equals(code)) {
                        sendJson(exchange, 401, identityError("INVALID_CREDENTIALS", "The password is incorrect"));
                        return;
                    }
                    context.passwordPassed = true;
                } else if ("SELECT_ACCOUNT".equals(type)) {
                    User selected = null;
                    for (User candidate : context.candidates) {
                        selected = candidate.userId.equals(code) ? candidate : selected;
                    }
                    if (selected == null) {
                        sendJson(exchange, 400, identityError("INVALID_ARGUMENT", "Not an account of this sign-in"));
                        return;
                    }
                    context.user = selected;
                } else if ("TOTP".equals(type)) {
                    if (context.user.authenticatorSecret == null || !authenticatorCode(context.user).equals(code)) {
                        sendJson(exchange, 401, identityError("INVALID_TOTP_CODE", "The code is incorrect"));
                        return;
                    }
                    context.secondFactorPassed = true;
                } else {
                    String sent = context.user == null ? null : codesSent.get(context.user.username + " " + type);
                    if (sent == null || !sent.equals(code)) {
                        sendJson(exchange, 401, identityError("INVALID_TOTP_CODE", "The code is incorrect"));
                        return;
                    }
                    context.secondFactorPassed = true;
                    if ("SMS_OOW".equals(type)) {
                        context.user.pendingChallenges.remove("SMS_OOW");
                    }
                }
                sendJson(exchange, 200, new JsonObject());
                return;
            }
            case "/v2/oauth2codes/send_challenge_code": {
                if (context == null || context.user == null) {
                    sendJson(exchange, 400, identityError("CHALLENGE_TOKEN_INVALID", "Unknown auth context"));
                    return;
                }
                // Phone proofing: the number typed must be the user's (national digits compared).
                String phone = digits(string(request, "phoneNumber"));
                if ("SMS_OOW".equals(string(request, "challengeType")) && (phone.length() < 10 || context.user == null
                        || !digits(context.user.phone).endsWith(phone.substring(phone.length() - 10)))) {
                    sendJson(exchange, 400, identityError("INVALID_PHONE_NUMBER", "This is not the phone number of the account"));
                    return;
                }
                codesSent.put(context.user.username + " " + string(request, "challengeType"), newCode());
                JsonObject format = new JsonObject();
                format.addProperty("minLength", 6);
                JsonObject json = new JsonObject();
                json.add("tokenFormat", format);
                sendJson(exchange, 200, json);
                return;
            }
            case "/v2/oauth2codes/hydration_url": {
                if (token.user == null) {
                    sendJson(exchange, 401, identityError("ACCESS_DENIED", "A user access token is required"));
                    return;
                }
                JsonObject json = new JsonObject();
                json.addProperty("url", baseUrl() + "app/hydrate?ticket=" + UUID.randomUUID()
                        + "&target=" + URLEncoder.encode(string(request, "targetUrl"), "UTF-8"));
                sendJson(exchange, 200, json);
                return;
            }
            case "/v1/policies/verify_auth": {
                JsonObject json = new JsonObject();
                json.addProperty("compliant", token.user != null && token.policies.containsAll(policyNames(request)));
                sendJson(exchange, 200, json);
                return;
            }
            default:
                sendJson(exchange, 404, identityError("NOT_FOUND", path));
        }
    }

    /** PASS with an authorization code once every challenge is met, else the next challenge. */
    private JsonObject evaluation(AuthContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("authContextId", context.id);
        if (context.user == null) {
            JsonArray selectAccount = new JsonArray();
            selectAccount.add(challenge("SELECT_ACCOUNT", null));
            json.addProperty("action", "CHALLENGE");
            json.add("challenge", selectAccount);
            return json;
        }
        JsonArray attributes = new JsonArray();
        attributes.add(attribute("username", context.user.username));
        attributes.add(attribute("userIdPseudonym", context.user.userIdPseudonym));
        json.add("attributes", attributes);
        JsonArray challenges = new JsonArray();
        if (!context.passwordPassed) {
            challenges.add(challenge("PASSWORD", null));
        } else if (context.user.twoStepVerification && !context.secondFactorPassed) {
            if (context.user.phone != null) {
                challenges.add(challenge("SMS_OTP", mask(context.user.phone)));
                challenges.add(challenge("VOICE_OTP", mask(context.user.phone)));
            }
            if (context.user.email != null) {
                challenges.add(challenge("EMAIL_OTP", context.user.email.replaceAll("(?<=.).(?=[^@]*@)", "*")));
            }
            if (context.user.authenticatorSecret != null) {
                challenges.add(challenge("TIME_BASED_OTP", ""));
            }
            for (JsonElement option : challenges) {
                option.getAsJsonObject().addProperty("primary", challenges.size() == 1); // no preferred one: the user picks
            }
        } else if (context.user.pendingChallenges.contains("IDENTITY_PROOFING")) {
            // Identity verification: answer questions about oneself, or call customer care.
            challenges.add(challenge("IDENTITY_PROOFING", null));
            challenges.get(0).getAsJsonObject().addProperty("country", "USA");
            challenges.add(challenge("CARE", null));
            challenges.forEach(option -> option.getAsJsonObject().addProperty("primary", false));
        } else if (!context.user.pendingChallenges.isEmpty()) {
            // Post-auth challenge: the user gets tokens to answer it with.
            challenges.add(challenge(context.user.pendingChallenges.get(0), null));
        }
        if (context.passwordPassed && (!context.user.twoStepVerification || context.secondFactorPassed)) {
            String code = UUID.randomUUID().toString();
            authorizationCodes.put(code, context);
            JsonObject codeResponse = new JsonObject();
            codeResponse.addProperty("code", code);
            json.add("oauth2CodeResponse", codeResponse);
        }
        if (challenges.size() == 0) {
            json.addProperty("action", "PASS");
        } else {
            json.addProperty("action", "CHALLENGE");
            json.add("challenge", challenges);
        }
        return json;
    }

    private static java.util.Set<String> policyNames(JsonObject request) {
        java.util.Set<String> names = new java.util.HashSet<>();
        if (request.has("policies") && request.get("policies").isJsonArray()) {
            request.getAsJsonArray("policies").forEach(policy -> names.add(string(policy.getAsJsonObject(), "name")));
        }
        return names;
    }

    private String identifierOf(JsonObject request) {
        if (!request.has("policies") || !request.get("policies").isJsonArray()) {
            return null;
        }
        for (JsonElement policy : request.getAsJsonArray("policies")) {
            JsonObject policyObject = policy.getAsJsonObject();
            if (!"IDENTIFIER_FIRST".equals(string(policyObject, "name")) || !policyObject.has("attributes")) {
                continue;
            }
            for (JsonElement attribute : policyObject.getAsJsonArray("attributes")) {
                if ("identifier".equals(string(attribute.getAsJsonObject(), "key"))) {
                    return string(attribute.getAsJsonObject(), "value");
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------

    private String issueAccessToken(User user, java.util.Set<String> policies) {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Token(user, System.currentTimeMillis() + accessTokenLifetimeSeconds * 1000, policies));
        return accessToken;
    }

    private JsonObject userTokens(User user, java.util.Set<String> policies) {
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, new Token(user, Long.MAX_VALUE, policies));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", issueAccessToken(user, policies));
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", accessTokenLifetimeSeconds);
        json.addProperty("refresh_token", refreshToken);
        json.addProperty("x_refresh_token_expires_in", 8_726_400);
        json.addProperty("scope", "openid profile email phone api_platform");
        return json;
    }

    /** The valid access token of the request, or null. */
    private Token bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return validToken(header.substring("Bearer ".length()).trim());
    }

    /** The access token's record while it is valid, or null. */
    private Token validToken(String accessToken) {
        Token token = accessTokens.get(accessToken);
        return token != null && token.expiresAtMillis > System.currentTimeMillis() ? token : null;
    }

    private boolean isClientAuthorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = decoded.indexOf(':');
        return colon > 0 && decoded.substring(colon + 1).equals(clients.get(decoded.substring(0, colon)));
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("username", user.username);
        json.addProperty("userId", user.userId);
        if (user.email != null) {
            JsonObject email = new JsonObject();
            email.addProperty("address", user.email);
            email.addProperty("primary", true);
            json.add("email", email);
        }
        if (user.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phoneNumber", user.phone);
            phone.addProperty("primary", true);
            JsonArray phones = new JsonArray();
            phones.add(phone);
            json.add("phone", phones);
        }
        return json;
    }

    private static JsonObject challenge(String type, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("primary", true);
        if (value != null) {
            json.addProperty("value", value);
            JsonObject format = new JsonObject();
            format.addProperty("minLength", 6);
            json.add("tokenFormat", format);
        }
        return json;
    }

    private static JsonObject attribute(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("value", value);
        return json;
    }

    private static String mask(String phone) {
        String digits = digits(phone);
        return digits.length() <= 4 ? digits : "***-***-" + digits.substring(digits.length() - 4);
    }

    private String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1_000_000));
    }

    private static JsonObject identityError(String code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("responseCode", code);
        json.addProperty("responseMessage", message);
        return json;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String readBody(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
