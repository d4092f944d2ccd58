package com.intuit.logging.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.github.fge.jackson.JacksonUtils;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.google.gson.Gson;
import com.intuit.logging.ILLoggingUtility;
import com.intuit.logging.exception.ILException;
import com.intuit.logging.managers.ConfigurationManager;
import com.intuit.logging.managers.EnvironmentManager;
import com.intuit.utilities.components.reliabletransmission.RTConfiguration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ILConfiguration provides a way to initialize the logger and change configurations.
 */
public class ILConfiguration {
    /**
     * Holds the one instance; volatile so the double-checked creation in getInstance() publishes
     * it fully to other threads.
     */
    private volatile static ILConfiguration instance;
    /**
     * The active configuration, shared by every caller; each configure method replaces it with a
     * whole new ILConfig rather than editing it field by field.
     */
    private volatile static ILConfig config;
    /**
     * One mapper shared by the JSON helpers; configureMapper() sets its features before every
     * parse in configurationFromJson.
     */
    private volatile static ObjectMapper mapper;

    private final static String SCHEMA_FILENAME = "logging-schema.json";

    /**
     * Largest number of distinct base path API versions allowed across providers in a regular
     * configuration, so all providers must use the same version.
     */
    private final int BASE_PATH_VERSION_SIZE = 1;

    /**
     * Throws if an instance already exists, so reflection or a second construction cannot create a
     * rival singleton.
     */
    private ILConfiguration() {
        if (ILConfiguration.instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Getter for the IL Configuration Object.
     *
     * @return the current single instance of the ILConfiguration.
     */
    public static ILConfiguration getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (ILConfiguration.instance == null) {
            synchronized (ILConfiguration.class) {
                if (ILConfiguration.instance == null) {
                    // Config and mapper are set before the instance is assigned, so a thread that
                    // sees a non-null instance on the unlocked path finds them set too.
                    ILConfiguration.config = new ILConfig();
                    ILConfiguration.mapper = new ObjectMapper();
                    ILConfiguration.instance = new ILConfiguration();
                    // Installs a process-wide RxJava error handler, which replaces any handler set
                    // earlier by other code in the application.
                    ILConfiguration.instance.setRxJavaErrorHandler();
                }
            }
        }
        return ILConfiguration.instance;
    }

    /**
     * Initializes and configures the Logger with the given levels, providers, and additional props
     *
     * @param levels an object describing the levels the configuration should log at
     * @param providers a Map of provider names and their corresponding configurations
     * @param additionalProps global additional properties that should be included in every log
     * @return the current single instance of this configuration
     */
    @SuppressWarnings("WeakerAccess")
    public ILConfiguration init(Levels levels ,Map<String, ILProviderConfig> providers, Map<String,Object> additionalProps){

        // Builds a new config and swaps it in at the end. If a setter throws, the error is only
        // logged and the partly filled config is still installed.
        ILConfig config = new ILConfig();
        try {
            config.setLevels(levels);
            config.setProviders(providers);
            config.setAdditionalProps(additionalProps);
        }catch(ILException exception){
            Log.d("LoggingUtility",Log.getStackTraceString(exception));
        }
        // Returns the static instance without creating it, so getInstance() must have been called
        // first.
        ILConfiguration.config = config;
        return ILConfiguration.instance;
    }


    /**
     * Sets the logging configuration asynchronously using the validated json configuration being passed to it.
     * @param context the context used to load the validation schema
     * @param configJSONStr the config JSON string
     * @return An Observable emitting the current single instance of ILConfiguration with the newly set configuration added.
     */
    public Observable<ILConfiguration> configurationFromJsonUsingObservable(final Context context, final String configJSONStr){
        // Work starts only on subscription and runs on a new thread, so the configuration is not
        // applied until something subscribes.
        return Observable.create(
                new ObservableOnSubscribe<ILConfiguration>() {
                    @Override
                    public void subscribe(ObservableEmitter<ILConfiguration> emitter) {
                        // Locks on the anonymous subscriber object. Each call to this method
                        // creates its own object, so separate calls are not serialized against
                        // each other.
                        synchronized (this) {
                            try {
                                // Any failure, including ILException from validation, reaches the
                                // subscriber through onError instead of being thrown.
                                emitter.onNext(configurationFromJson(context,configJSONStr));
                                emitter.onComplete();
                            } catch (Exception e) {
                                emitter.onError(e);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Sets the logging configuration using the validated json configuration being passed to it.
     * @param context the context used to load the validation schema
     * @param configJSONStr the config JSON string
     * @return The current single instance of ILConfiguration with the newly set configuration added.
     */
    @SuppressWarnings("WeakerAccess")
    public ILConfiguration configurationFromJson(final Context context, final String configJSONStr) throws ILException {
        // Order matters: schema validation comes first, then the mapper is configured, then the
        // mode is detected, and only a fully built config replaces the current one. A failure at
        // any step leaves the old config in place.
        ILConfig config = new ILConfig();
        try {
            validateJsonConfiguration(context, configJSONStr);
            configureMapper();

            // Mode comes from the top-level keys. A "logging" object means REGULAR. Otherwise
            // appId, apiKey and env must all be present for SIMPLIFY, and anything else is
            // UNKNOWN.
            LogMode mode = getLogMode(configJSONStr);

            switch (mode){
                case SIMPLIFY:
                    config = getSimplifyILConfiguration(configJSONStr);
                    break;
                case REGULAR:
                    config = getRegularILConfiguration(configJSONStr);
                    break;
                case UNKNOWN:
                    throw new ILException("Invalid configuration");
            }

            ILConfiguration.config = config;

            return ILConfiguration.instance;
        }
        catch (Exception e){
            // Every failure, including the ILException thrown for UNKNOWN, is rewrapped, so
            // callers always see an ILException whose message is the cause's toString().
            throw new ILException(e.toString(),e);
        }
    }


    /**
     * Sets the logging configuration using a map.
     * @param configMap the config Map
     * @return The current single instance of ILConfiguration with the newly set configuration added.
     */
    @SuppressWarnings("WeakerAccess")
    public ILConfiguration configurationFromMap(final Context context, Map<String,Object> configMap) throws ILException{

        ILConfig config = new ILConfig();
        try {
            Gson gson = new Gson();
            // The map is converted to a JSON string so it goes through the same schema validation
            // and parsing as configurationFromJson.
            String configJsonStr = gson.toJson(configMap);
            return  configurationFromJson(context, configJsonStr);

        }
        catch (Exception e){
            throw new ILException(e.toString(), e);
        }
    }

    /**
     * Reads a whole asset file as a UTF-8 string. Any open or read failure is wrapped in an
     * ILException, and a failure to close also throws.
     */
    private static String loadJSONFromAsset(Context context, String filename) throws ILException {
        String json;
        InputStream is = null;

        try {
            is = context.getResources().getAssets().open(filename);
            // Uses available() as the file size and does a single read; this relies on asset
            // streams reporting the full length.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");

        } catch (Exception e) {
            throw new ILException("json file could not be loaded: " + e.toString(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    throw new ILException(e.toString(), e);
                }
            }
        }

        return json;
    }


    /**
     * getter for the levels configuration
     * @return a Levels object that should be used when logging
     */
    @SuppressWarnings("WeakerAccess")
    public Levels getLevels() {
        // Returns null when no config is installed; callers such as addHeaders use the result
        // without a null check.
        if(config != null) {
            return config.getLevels();
        }
        return null;
    }

    /**
     * setter for the levels configuration
     * @param levels the levels that should be used for future logging
     */
    public void setLevels(Levels levels) throws ILException {
        // A null argument is refused here; the value is otherwise passed straight to the current
        // config.
        if(levels == null){
            throw new ILException("Levels cannot be null.");
        }
        // Changes the shared config in place, so the change is visible to every user of the
        // singleton at once.
        ILConfiguration.config.setLevels(levels);
    }

    /**
     * Getter for the ILProviderConfig Map consisting of the current active providers.
     * @return A Map consisting of the request/response configuration objects to make the request to the logging service you are pointing to.
     */
    @SuppressWarnings("WeakerAccess")
    public Map<String,ILProviderConfig> getProviders() {

        if(config != null) {
            return config.getProviders();
        }
        return null;
    }

    /**
     * Sets the ILProviderConfig Map with the given providers.
     * @param providers The Map consisting of the request/response objects to make the request to the logging service you are pointing to.
     * @throws ILException This exception is thrown if the given providers is of null value.
     */
    public void setProviders(Map<String,ILProviderConfig> providers) throws ILException{
        if(providers == null){
            throw new ILException("Providers map cannot be null.");
        }
        ILConfiguration.config.setProviders(providers);
    }

    /**
     * Adds the given provider to the ILProviderConfig Map consisting of the current providers.
     * @param providerName The name reference of the provider that will be added.
     * @param providerConfig The request/response configuration object to make the request to the logging service you are pointing to.
     */
    public void addProvider(String providerName, ILProviderConfig providerConfig) throws ILException {
        ILConfiguration.config.addProvider(providerName, providerConfig);
    }

    /**
     * Removes the given provider from the ILProviderConfig Map consisting of the current providers.
     * @param providerName The name reference of the provider that will be removed.
     */
    public void removeProvider(String providerName) throws ILException {
        ILConfiguration.config.removeProvider(providerName);
    }

    /**
     * Getter for the Map consisting of the additional properties being added to each log.
     * @return The Map consisting of the additional properties being added to each log.
     */
    @SuppressWarnings("WeakerAccess")
    public Map<String,Object> getAdditionalProps() {

        if(config != null) {
            return config.getAdditionalProps();
        }
        return null;
    }

    /**
     * Sets the given Map with the given properties to be added to each log.
     * @param additionalProps The Map consisting of properties to be added to each log.
     * @throws ILException This exception is thrown if the given Map consisting of additional properties is of null value.
     */
    @SuppressWarnings("WeakerAccess")
    public void setAdditionalProps(Map<String,Object> additionalProps) throws ILException {
        if(additionalProps == null){
            throw new ILException("Additional properties cannot be null.");
        }
        ILConfiguration.config.setAdditionalProps(additionalProps);
    }


    /**
     * Converts the named provider's stored config into the caller's class using a fresh lenient
     * mapper that ignores unknown properties. Any failure, including an unknown key, is logged and
     * turns into null.
     */
    protected static Object getProviderAsObject(String providerKey, ILConfiguration illConfiguration, Class objCls) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.convertValue(illConfiguration.getProviders().get(providerKey), objCls);
        } catch (Exception e) {
            Log.d("LoggingUtility", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Relies on config having been set; getInstance() always sets it, so this holds once the
     * singleton exists.
     */
    public boolean isLoggingEnabled() {
        return config.isLoggingEnabled();
    }

    //region setters and getters

    /**
     * Sets the appId to be added to each request made under your application.
     * @param appId
     */
    public void setAppId(String appId) {
        ILConfiguration.config.setAppId(appId);
    }

    /**
     * Returns the appId that is being added to each request made under your application.
     * @return The appId
     */
    public String getAppId() {
        return config.getAppId();
    }

    /**
     * Sets the API Key to be added to each request made under your application.
     * @param apiKey
     */
    public void setApiKey(String apiKey) {
        ILConfiguration.config.setApiKey(apiKey);
    }

    /**
     * Returns the API Key that is being added to each request made under your application.
     * @return The API Key
     */
    public String getApiKey() {
        return config.getApiKey();
    }

    /**
     * Sets the component name to be added to each request made under your component/context within your application.
     * @param component
     */
    public void setComponent(String component) {
        ILConfiguration.config.setComponent(component);
    }

    /**
     * Returns the Device ID of the current device being used.
     * @return The deviceId
     */
    public String getDeviceId() {
        return ILConfiguration.config.getDeviceId();
    }

    /**
     * Sets the Device ID that is added to each request being made under each different device.
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        ILConfiguration.config.setDeviceId(deviceId);
    }

    /**
     * Returns the component name that is being added to each request made under your component/context within your application.
     * @return The component name
     */
    public String getComponent() {
        return config.getComponent();
    }

    /**
     * Returns the OIL version that is being used for each request made under your application.
     * @return The OIL Version
     */
    public String getOilVersion() {
        return ILConfiguration.config.getOilVersion();
    }

    /**
     * Sets the OIL version that is added to each request made under your application.
     * @param oilVersion
     */
    public void setOilVersion(String oilVersion) {
        ILConfiguration.config.setOilVersion(oilVersion);
    }

    /**
     * Adds a header to each appender making a network request.
     * @param headerName The name reference for the header to be added.
     * @param headerValue The value of the header to be added.
     */
    public void addHeader(String headerName, String headerValue){
        // A single header is wrapped in a one-entry map so it reuses the path that adds it to
        // every provider.
        Map<String,String> headers = new HashMap<>();
        headers.put(headerName,headerValue);
        addHeaders(headers);
    }

    /**
     * Adds additional headers to each appender making a network request.
     * @param headers The headers to be added.
     */
    public void addHeaders(Map<String,String> headers) {
        // Adds the headers to every provider that has an endpoint; providers without one are
        // skipped. Existing headers with the same name are overwritten.
        Iterator<String> providersIterator =  getProviders().keySet().iterator();
        while(providersIterator.hasNext()){
            String providerName = providersIterator.next();
            ILProviderConfig provider = getProviders().get(providerName);
            if(provider.getEndpoint() !=null) {
                provider.getEndpoint().getHeaders().putAll(headers);
            }
        }
    }

    /**
     * Adds a header to a specific appender making a network request.
     * @param providerName The name of the provider appender being used.
     * @param headerName The name reference for the header to be added.
     * @param headerValue The value of the header to be added.
     */
    public void addProviderHeader(String providerName, String headerName, String headerValue) {
        Map<String,String> headers = new HashMap<>();
        headers.put(headerName,headerValue);
        addProviderHeaders(providerName, headers);
    }

    /**
     * Adds additional headers to a specific appender making a network request.
     * @param providerName The name of the provider appender being used.
     * @param headers The headers to be added.
     */
    public void addProviderHeaders(String providerName, Map<String,String> headers) {

        // An unknown providerName gives a null provider, and the type check below would then fail.
        ILProviderConfig provider = getProviders().get(providerName);

        // The comparison is case-sensitive, while setProviderType accepts any case, so a type
        // stored as "Local" falls through to the endpoint branch.
        if(provider.getProviderType().equals("local")){
            Log.d("LoggingUtility", "Local provider does not have headers to set.");
        }
        else {
            if (provider.getEndpoint() != null) {
                provider.getEndpoint().getHeaders().putAll(headers);
            }
        }
    }

    /**
     * Adds a query parameter to each request being made.
     * @param queryParameter The query parameter to be added.
     * @param queryValue The query parameter value to be added.
     */
    public void addQueryParameter(String queryParameter, String queryValue){
        // Same pattern as addHeaders: the parameter is put on every provider that has an endpoint,
        // replacing any earlier value for that name.
        Iterator<String> providersIterator =  getProviders().keySet().iterator();
        while(providersIterator.hasNext()){
            String providerName = providersIterator.next();
            ILProviderConfig provider = getProviders().get(providerName);
            if(provider.getEndpoint() != null) {
                provider.getEndpoint().getQuery().put(queryParameter, queryValue);
            }
        }
    }

    /**
     * Adds a query parameter to a specific appender making a network request.
     * @param providerName The name of the provider appender being used.
     * @param queryParameter The query parameter to be added.
     * @param queryValue The query parameter value to be added.
     */
    public void addProviderQueryParameter(String providerName, String queryParameter, String queryValue) {

        ILProviderConfig provider = getProviders().get(providerName);

        // Local providers are skipped; the log message speaks of headers even though this method
        // sets a query parameter.
        if(provider.getProviderType().equals("local")){
            Log.d("LoggingUtility", "Local provider does not have headers to set.");
        }
        else {
            if (provider.getEndpoint() != null) {
                provider.getEndpoint().getQuery().put(queryParameter, queryValue);
            }
        }
    }

    //endregion

    //region JSON Configuration Utility Methods

    private void configureMapper() {
        // AUTO_CLOSE_SOURCE makes the parser close its input when done, and ignoring unknown
        // properties lets configs carry fields that these classes do not model.
        mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private LogMode getLogMode(String jsonConfiguration) {
        try {

            // Any parse error here is swallowed and reported as UNKNOWN, which
            // configurationFromJson turns into "Invalid configuration".
            JsonNode root = mapper.readTree(jsonConfiguration);
            JsonNode loggingNode = root.get("logging");
            if (loggingNode != null) {
                return LogMode.REGULAR;
            }

            JsonNode appIdNode = root.get("appId");
            JsonNode apiKeyNode = root.get("apiKey");
            JsonNode envNode = root.get("env");

            if (appIdNode != null && apiKeyNode != null && envNode != null) {
                return LogMode.SIMPLIFY;
            }
        } catch (Exception ex) {
            //nothing to do here
        }

        return LogMode.UNKNOWN;
    }

    /**
     * Builds a one-provider config from appId, apiKey, env and an optional oilVersion, using
     * default log levels and the default remote endpoint for that env.
     */
    private ILConfig getSimplifyILConfiguration(String jsonConfiguration) throws ILException {

        try {

            JsonNode root = mapper.readTree(jsonConfiguration);
            ILConfig illConfig = new ILConfig();

            //Configure Provider
            String apiKey = mapper.convertValue(root.get("apiKey"), String.class);
            String appId = mapper.convertValue(root.get("appId"), String.class);
            JsonNode envJsonNode = root.get("env");

            // A missing env stays "", which validateEnvironment in getDefaultProvider then
            // rejects.
            String env = "";
            if(envJsonNode != null){
                env = mapper.convertValue(root.get("env"), String.class);
            }

            // With no oilVersion key, "" is passed on as it is. It is not normalized to "v2" the
            // way validateOilVersion would do.
            String oilVersion = "";

            if(root.get("oilVersion") != null){
                oilVersion = validateOilVersion(mapper.convertValue(root.get("oilVersion"), String.class));
            }


            illConfig.setAppId(appId);
            illConfig.setApiKey(apiKey);
            // Providers are built before levels and oilVersion are set, so an invalid environment
            // fails the whole build.
            illConfig.setProviders(getDefaultProvider(env, oilVersion));
            illConfig.setLevels(ConfigurationManager.DEFAULT_LOG_LEVEL);
            illConfig.setOilVersion(oilVersion);

            return illConfig;
        } catch (Exception e) {
            throw new ILException(e.toString(), e);
        }

    }

    /**
     * Normalizes the version. Empty or "v2" gives "v2", "v1" stays "v1", and anything else throws.
     * For example, "v3" is rejected and "" becomes "v2".
     */
    private String validateOilVersion(String oilVersion) throws ILException {
        if(!TextUtils.isEmpty(oilVersion) && oilVersion.compareTo("v2") != 0){

            if(oilVersion.compareTo("v1") != 0){
                throw new ILException("Invalid OIL Version.");
            }

            oilVersion = "v1";

        }
        else
            oilVersion = "v2";

        return oilVersion;
    }


    /**
     * Maps the "logging" object onto ILConfig, then rebuilds levels and providers by hand so each
     * provider can be checked and given a metric stats URL.
     */
    private ILConfig getRegularILConfiguration(String jsonConfiguration) throws ILException {
        try {

            JsonNode root = mapper.readTree(jsonConfiguration);
            //Root is always logging
            ILConfig illConfig = mapper.convertValue(root.get("logging"), ILConfig.class);

            //Configure Levels
            JsonNode levelsJsonNode = root.get("logging").get("levels");
            illConfig.setLevels(mapper.convertValue(levelsJsonNode, Levels.class));

            //Configure Providers
            Set<String> basepathVersions = new HashSet<>();
            JsonNode providersJsonNode = root.get("logging").get("providers");
            // Raw Map so each provider value can be converted one at a time; a null "providers"
            // node would leave this null and the loop below would fail.
            Map providersMap = mapper.convertValue(providersJsonNode, Map.class);
            Map<String, ILProviderConfig> providers = new HashMap<>();
            Set<Map.Entry> set = providersMap.entrySet();

            for (Iterator<Map.Entry> provIterator = set.iterator(); provIterator.hasNext(); ) {

                Map.Entry<String, Object> entry = provIterator.next();

                ILProviderConfig providerConfig = mapper.convertValue(entry.getValue(), ILProviderConfig.class);
                // Guarantees every provider has a non-null additional props map so later code can
                // merge into it without a null check.
                if (providerConfig.getAdditionalProps() == null) {
                    providerConfig.setAdditionalProps(new HashMap<String, Object>());
                }

                if(providerConfig.getEndpoint() != null && providerConfig.getEndpoint().getBasepath() != null) {
                    // A query string in the base path is refused, because query parameters are
                    // kept separately on the endpoint.
                    if (providerConfig.getEndpoint().getBasepath().contains("?")) {
                        throw new ILException("base path does not allow a question mark");
                    }
                    // Each provider adds the API version taken from its base path. The set removes
                    // duplicates, so two providers with the same version count once.
                    basepathVersions.add(ILLoggingUtility.extractOilApiVersion(providerConfig.getEndpoint().getBasepath()));
                    providerConfig.setMetricStatsUrl(generateMetricStatsUrl(providerConfig.getEndpoint()));
                }
                providers.put(entry.getKey(), providerConfig);
            }


            illConfig.setProviders(providers);

            // More than one distinct version among the base paths fails the whole configuration.
            if(basepathVersions.size() > BASE_PATH_VERSION_SIZE){
                throw new ILException("all base path versions need to match");
            }

            //oil version
            JsonNode oilVersionJsonNode = root.get("oilVersion");
            String oilVersion = mapper.convertValue(oilVersionJsonNode, String.class);

            // When any base path has a version, it wins. An explicit oilVersion must equal it, and
            // a missing oilVersion takes it. With no base paths, oilVersion stays as given and may
            // be null.
            if(basepathVersions.iterator().hasNext()) {
                String basepathVersion = basepathVersions.iterator().next();
                if (oilVersion != null && !oilVersion.equals(basepathVersion)) {
                    throw new ILException("oilVersion needs to match all base path versions");
                }
                oilVersion = basepathVersion;
            }

            illConfig.setOilVersion(oilVersion);
            return illConfig;
        } catch (Exception e) {
            throw new ILException(e.toString(), e);
        }
    }

    /**
     * Defaults: HTTPS on port 443 unless the host setting gives a scheme and port, with a JSON
     * body sent by POST, and a gzip content-encoding header to match the gzip compression set in
     * getDefaultProvider.
     */
    private Endpoint getDefaultEndpoint(String env, String oilVersion) throws ILException {
        try {
            Endpoint endpoint = new Endpoint();
            String host = ConfigurationManager.getDefaultHost(env);
            URI uri = URI.create(host.contains("://") ? host : "https://" + host);
            endpoint.setProtocol(uri.getScheme());
            endpoint.setHost(uri.getHost());
            endpoint.setBasepath(ConfigurationManager.getDefaultPath(oilVersion));
            endpoint.setBodyFormat("json");
            endpoint.setPort(uri.getPort() < 0 ? 443 : uri.getPort());
            endpoint.setMethod("POST");
            endpoint.getHeaders().put("content-encoding", "gzip");
            return endpoint;
        } catch (ILException e) {
            throw new ILException(e.toString(), e);
        }
    }

    /**
     * The single default provider is registered under the key "logger".
     */
    private Map<String, ILProviderConfig> getDefaultProvider(String env, String oilVersion) throws ILException {
        try {
            ILProviderConfig providerConfig = new ILProviderConfig();

            providerConfig.setEndpoint(getDefaultEndpoint(env, oilVersion));
            providerConfig.setProviderType("remote");
            RTConfiguration rtConfiguration = new RTConfiguration();
            rtConfiguration.setBodyCompressionAlgorithm("gzip");
            // Sets a public field on RTConfiguration directly, not through a setter.
            rtConfiguration.OVERRIDE_LIMIT_ENFORCEMENT = false;
            providerConfig.setRTConfiguration(rtConfiguration);

            // The environment is checked only after the endpoint is built, so an error from the
            // host lookup for a bad env is reported before this one.
            validateEnvironment(env);
            providerConfig.setEnvironment(env);

            // The metric URL is derived from the finished endpoint, so it must come after
            // setEndpoint.
            providerConfig.setMetricStatsUrl(generateMetricStatsUrl(providerConfig.getEndpoint()));

            Map<String, ILProviderConfig> providers = new HashMap<>();
            providers.put("logger", providerConfig);

            return providers;
        } catch (ILException e) {
            throw new ILException(e.toString(), e);
        }
    }

    private void validateEnvironment(String environment) throws ILException {
        if(TextUtils.isEmpty(environment) || !EnvironmentManager.isEnvironmentValid(environment)){
            throw new ILException("Invalid environment");
        }
    }

    /**
     * Validates the config against the logging-schema.json asset. Every schema error is collected
     * into one pretty-printed JSON array used as the exception message.
     */
    private void validateJsonConfiguration(Context context, String jsonConfiguration) throws Exception {
        String json = null;
        json = loadJSONFromAsset(context, SCHEMA_FILENAME);

        // An empty or missing schema is an error rather than a skip, so validation can never be
        // bypassed without a schema.
        if (json != null && !json.isEmpty()) {
            com.github.fge.jsonschema.main.JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
            final JsonNode schemaJson = JsonLoader.fromString(json);
            final JsonNode jsonObj = JsonLoader.fromString(jsonConfiguration);

            JsonSchema schema = factory.getJsonSchema(schemaJson);

            final ProcessingReport report = schema.validate(jsonObj);

            if (report != null && !report.isSuccess()) {
                ArrayNode errorArray = JacksonUtils.nodeFactory().arrayNode();

                for (ProcessingMessage processingMessage : report) {
                    JsonNode reportNode = processingMessage.asJson();
                    errorArray.add(reportNode);
                }

                throw new ILException(JacksonUtils.prettyPrint(errorArray));
            }
        } else {
            throw new ILException("Json schema cannot be found.");
        }
    }

    private String generateMetricStatsUrl(Endpoint endpoint) throws ILException {
        // Appends "/message" to the endpoint's full URL; for example, a base URL ending in /v2
        // gives one ending in /v2/message.
        return ILLoggingUtility.urlBuilder(endpoint) + "/message";
    }

    //endregion

    private void setRxJavaErrorHandler(){
        // I/O and interruption errors are dropped, selected failures go to the thread's handler, the rest is logged
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (e instanceof UndeliverableException) {
                    // RxJava wraps errors that had no subscriber to receive them, so the wrapper
                    // is removed before the type checks.
                    e = e.getCause();
                }
                // I/O failures and interruptions usually come from cancelled streams and are
                // dropped silently.
                if ((e instanceof IOException)) {
                    return;
                }
                if (e instanceof InterruptedException) {
                    return;
                }
                // These types are passed to the current thread's uncaught exception handler, which
                // may end the process, instead of being ignored.
                if ((e instanceof ILException) || (e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                    if(Thread.currentThread().getUncaughtExceptionHandler() != null) {
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                    return;
                }
                if (e instanceof IllegalStateException) {
                    if(Thread.currentThread().getUncaughtExceptionHandler() != null) {
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                    return;
                }
                // The null check covers an UndeliverableException whose cause was null.
                if (e != null) {
                    Log.e("Undeliverable exception", e.toString());
                }
            }
        });
    }
}
