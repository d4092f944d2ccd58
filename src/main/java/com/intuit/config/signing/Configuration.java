/*
 * Loads a layered JSON configuration from a remote host and serves typed reads of the merged
 * result. setUp must run before loadConfig: it checks the context and builds the key list.
 * loadConfig then takes each profile in order, downloads its data and signature side by side,
 * hands both to the Validator, retries only download errors, and merges top-level keys so that a
 * later profile overrides an earlier one. The merged object replaces values only when every
 * profile has verified and parsed, so a failed load leaves earlier values readable. The getters
 * fall back to their default for a missing, null or mistyped entry.
 */
package com.intuit.config.signing;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intuit.config.signing.validation.ErrorType;
import com.intuit.config.signing.validation.Status;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Signed remote configuration. For each profile, in order, it downloads
 * {host}[{branch}/]{appId}/{profile}.json and its signature file {profile}.json.sig (a JSON map of
 * signature version to hex signature), verifies them with the Validator against the keys of the
 * ConfigContext and layers the JSON objects (later profiles win). Only verified data is used.
 * The System property "intuit.config.host" replaces the host of the ConfigContext.
 */
public class Configuration {

    /**
     * Read on every fetch, so setting it between loads redirects the next load without another
     * call to setUp.
     */
    public static final String HOST_PROPERTY = "intuit.config.host";

    public interface IConfigurationCallBack {
        void onConfigSuccess();

        void onConfigFailure(ConfigFailureType failureType, ErrorType errorType);
    }

    public enum ConfigFailureType {
        DownloadFailed,
        ValidationFailed,
        ParsingFailed
    }

    private static final long FETCH_TIMEOUT_SECONDS = 30;

    private static Configuration instance;

    private final Gson gson = new Gson();

    private ConfigContext context;

    private SignatureMaterielList signatureMateriels;

    /**
     * loadConfig replaces this object whole, and the getters read it without a lock; volatile
     * makes the new object visible to other threads. It starts empty, so reads before a load
     * return their defaults.
     */
    private volatile JsonObject values = new JsonObject();

    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    /**
     * branch and secrets may be null, and a null or empty secrets array gives an empty key list.
     * The context is stored only after the keys parse, so a bad key leaves any earlier setup in
     * place.
     */
    public synchronized void setUp(ConfigContext context) throws ConfigurationException {
        if (context == null || context.configHostName == null || context.appId == null
                || context.profiles == null || context.profiles.length == 0) {
            throw new ConfigurationException("Config host, app id and profiles are required");
        }
        try {
            this.signatureMateriels = new SignatureMaterielList(context.secrets);
        } catch (Exception e) {
            throw new ConfigurationException("Invalid signature key", e);
        }
        this.context = context;
    }

    /**
     * Blocks until the configuration is loaded; download failures are tried again up to
     * retryCount more times. The outcome goes to the callback.
     */
    public void loadConfig(int retryCount, IConfigurationCallBack callBack) throws ConfigurationException {
        if (context == null) {
            throw new ConfigurationException("setUp must be called before loadConfig");
        }
        // Two threads let a profile's data and signature download at the same time. shutdownNow in
        // the finally interrupts any fetch still running, whichever way the method exits.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            JsonObject loaded = new JsonObject();
            for (String profile : context.profiles) {
                ValidationResponse response = null;
                // retryCount counts extra attempts, so 0 allows one fetch per profile and 2 allows
                // up to three.
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    // A malformed URL throws ConfigurationException out of loadConfig, and the
                    // callback is not called.
                    response = fetchAndValidate(executor, profile);
                    if (response.status != Status.Error || !isDownloadError(response.errorType)) {
                        break;
                    }
                }
                // A failure ends the whole load and drops the profiles already merged. Only a
                // download error still present after the retries is reported as DownloadFailed;
                // any other result that is not verified, Unverified included, is reported as
                // ValidationFailed.
                if (response.status != Status.Verified) {
                    callBack.onConfigFailure(response.status == Status.Error && isDownloadError(response.errorType)
                            ? ConfigFailureType.DownloadFailed : ConfigFailureType.ValidationFailed, response.errorType);
                    return;
                }
                try {
                    JsonObject profileValues = JsonParser.parseString(response.primary.stringData).getAsJsonObject();
                    // Shallow merge: base {"a":1,"b":{"x":1}} followed by prod {"b":{"y":2}}
                    // yields {"a":1,"b":{"y":2}}, because the whole "b" value is replaced.
                    for (Map.Entry<String, JsonElement> entry : profileValues.entrySet()) {
                        loaded.add(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    callBack.onConfigFailure(ConfigFailureType.ParsingFailed, ErrorType.None);
                    return;
                }
            }
            values = loaded;
            callBack.onConfigSuccess();
        } finally {
            executor.shutdownNow();
        }
    }

    private static boolean isDownloadError(ErrorType errorType) {
        return errorType == ErrorType.DataDownloadError || errorType == ErrorType.DataDownloadTLSError
                || errorType == ErrorType.SignatureDownloadError || errorType == ErrorType.SignatureDownloadTLSError;
    }

    private ValidationResponse fetchAndValidate(ExecutorService executor, String profile) throws ConfigurationException {
        long start = System.currentTimeMillis();
        URL dataUrl;
        URL signatureUrl;
        try {
            String base = baseUrl();
            dataUrl = new URL(base + profile + ".json");
            signatureUrl = new URL(base + profile + ".json.sig");
        } catch (Exception e) {
            throw new ConfigurationException("Invalid config URL", e);
        }
        Future<ValidationResponseState> data = executor.submit(new Fetcher(dataUrl, RequestType.Data));
        Future<ValidationResponseState> signature = executor.submit(new Fetcher(signatureUrl, RequestType.Signature));
        // Each wait has its own 30-second limit, so one attempt can take about a minute. The
        // signature keeps downloading while the data is awaited.
        ValidationResponseState primaryState = result(data, dataUrl, RequestType.Data);
        ValidationResponseState signatureState = result(signature, signatureUrl, RequestType.Signature);
        return new Validator(signatureMateriels, true).process(primaryState, signatureState, System.currentTimeMillis() - start);
    }

    private String baseUrl() {
        String host = System.getProperty(HOST_PROPERTY, context.configHostName);
        StringBuilder base = new StringBuilder(host);
        if (!host.endsWith("/")) {
            base.append('/');
        }
        if (context.branch != null && !context.branch.isEmpty()) {
            base.append(context.branch).append('/');
        }
        return base.append(context.appId).append('/').toString();
    }

    /**
     * A timeout, interrupt or fetch failure becomes a state with error set and httpStatusCode left
     * at -1, so the Validator sees a failed download rather than an exception. ExecutionException
     * is unwrapped, so an SSLException thrown by the fetch still makes wasTLSError true.
     */
    private static ValidationResponseState result(Future<ValidationResponseState> future, URL url, RequestType requestType) {
        try {
            return future.get(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            ValidationResponseState failed = new ValidationResponseState(url, requestType);
            failed.error = e instanceof ExecutionException && e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            return failed;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        JsonElement value = values.get(key);
        try {
            return value == null || value.isJsonNull() ? defaultValue : value.getAsBoolean();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A string such as "abc", or an object, makes getAsInt throw, and the default is returned
     * instead.
     */
    public int getInt(String key, int defaultValue) {
        JsonElement value = values.get(key);
        try {
            return value == null || value.isJsonNull() ? defaultValue : value.getAsInt();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A number comes back as its text, so 5 gives "5"; an object throws and gives the default.
     */
    public String getString(String key, String defaultValue) {
        JsonElement value = values.get(key);
        try {
            return value == null || value.isJsonNull() ? defaultValue : value.getAsString();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Catches only ConfigurationException, which the two-argument form throws for a missing, null
     * or unconvertible value.
     */
    public Object getObject(String key, Class clazz, Object defaultValue) {
        try {
            return getObject(key, clazz);
        } catch (ConfigurationException e) {
            return defaultValue;
        }
    }

    public Object getObject(String key, Class clazz) throws ConfigurationException {
        JsonElement value = values.get(key);
        if (value == null || value.isJsonNull()) {
            throw new ConfigurationException("No value for " + key);
        }
        try {
            return gson.fromJson(value, clazz);
        } catch (Exception e) {
            throw new ConfigurationException("Value of " + key + " is not a " + clazz.getSimpleName(), e);
        }
    }
}
