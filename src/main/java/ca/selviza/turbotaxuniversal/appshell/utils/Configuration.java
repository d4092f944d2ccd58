/*
 * Holds process-wide settings as statics. The endpoint and key getters look up a System property
 * on every call and fall back to a built-in default, while the public fields and the private
 * fields behind setters keep whatever the app last stored. Nothing here parses or validates the
 * strings it returns. getTTUWebServer and getGdsServer fall back to values from the app rather
 * than to a literal.
 */
package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;

import ca.selviza.turbotaxuniversal.appshell.model.TTUMinSupportConfig;
import ca.selviza.turbotaxuniversal.utils.FormValidator;

/**
 * Process-wide app configuration. The start reads these defaults before any CaaS config arrives;
 * {@link ca.selviza.turbotaxuniversal.appshell.model.CaasConfiguration#initializeWithCaaS()} overwrites
 * the remote-controlled values. Every endpoint can be pointed elsewhere through a System property
 * named "ttu." plus the setting name (e.g. -Dttu.iusWebServerUrl=http://127.0.0.1:8080), read on each use.
 */
public class Configuration {

    /**
     * Every setting name is looked up as this prefix plus the name, so analyticsTopic becomes the
     * property ttu.analyticsTopic.
     */
    private static final String PREFIX = "ttu.";

    /** Secrets that sign the CaaS config: System property ttu.caasSecrets, comma separated; none by default. */
    public static String[] CAAS_SECRETS = System.getProperty(PREFIX + "caasSecrets", "").split(",");

    /**
     * Created with a null argument at class load; the field is public and can be replaced.
     */
    public static FormValidator formValidator = new FormValidator(null);
    /**
     * -1 and the empty string are the values before remote config writes these fields.
     */
    public static int mydocsFeedbackOffset = -1;
    public static String mydocsDateFilter = "";
    public static boolean showMyDocs = true;
    public static boolean isStrictSSLCheckEnabled = false;
    public static boolean showHalfwayReviewDialog = true;
    public static boolean showNotificationTest = true;
    public static boolean useLegacyPayment = false;

    /**
     * Written through setIsLoaded and read through isLoaded; stays false until something sets it.
     */
    private static boolean isLoaded = false;
    private static boolean skuStrikethroughPriceVisibility = false;
    /**
     * -1 until setAppCurrentTaxYear runs. The two support configs below stay null until their
     * setters run, so callers must handle null.
     */
    private static int appCurrentTaxYear = -1;
    private static TTUMinSupportConfig ttuMinVersionConfiguration;
    private static TTUMinSupportConfig ttuUnsupportedOSConfiguration;

    /**
     * Read from its property once, when the class initialises, unlike the getters below, which
     * look up on each call; after that only setStaticContentDeliveryNetworkURL changes it.
     */
    private static String staticContentDeliveryNetworkURL = setting("staticContentDeliveryNetworkURL", "https://static-cdn.example/");

    /**
     * System.getProperty returns defaultValue when the property is unset: without
     * ttu.analyticsTopic, getAnalyticsTopic yields ttu-canada-android; with -Dttu.analyticsTopic=x
     * it yields x.
     */
    private static String setting(String name, String defaultValue) {
        return System.getProperty(PREFIX + name, defaultValue);
    }

    /** The push gateway's base URL; none by default, so the push environment's own gateway is used. */
    public static String getPushGatewayUrl() {
        // Unlike most getters, this one defaults to null, so callers must treat null as no
        // override.
        return setting("pushGatewayUrl", null);
    }

    public static String getOauthToken() {
        return setting("oauthToken", "OAUTH_TOKEN_PLACEHOLDER");
    }

    public static String getAssetAlias() {
        return setting("assetAlias", "ASSET_ALIAS_PLACEHOLDER");
    }

    public static String getAssetId() {
        return setting("assetId", "ASSET_ID_PLACEHOLDER");
    }

    public static String getOfferingId() {
        return setting("offeringId", "OFFERING_ID_PLACEHOLDER");
    }

    public static String getCSRC() {
        // An empty string when unset; the three getters after getAppDynamicsPublishUrl default to
        // empty strings too.
        return setting("csrc", "");
    }

    public static String getAnalyticsurl() {
        return setting("analyticsUrl", "https://analytics.example/");
    }

    public static String getAnalyticsTopic() {
        return setting("analyticsTopic", "ttu-canada-android");
    }

    public static String getAnalyticsHostName() {
        return setting("analyticsHostName", "analytics.example");
    }

    public static String getAppDynamicsPublishUrl() {
        return setting("appDynamicsPublishUrl", "https://appdynamics.example/");
    }

    public static String getAppDynamicsApiKey() {
        return setting("appDynamicsApiKey", "");
    }

    public static String getAppDynamicsAccountName() {
        return setting("appDynamicsAccountName", "");
    }

    public static String getAppDynamicsAppKey() {
        return setting("appDynamicsAppKey", "");
    }

    public static String getSegmentWriteKey() {
        return setting("segmentWriteKey", "SEGMENT_WRITE_KEY_PLACEHOLDER");
    }

    public static String getAppSettingsTermsAndConditionsUrl() {
        return setting("termsUrl", "https://tto.example/terms");
    }

    public static String getAppSettingsPrivacyUrl() {
        return setting("privacyUrl", "https://tto.example/privacy");
    }

    public static String getAppMonitoringBreadcrumbFlag() {
        // Returned as a string; the caller decides how to read "false".
        return setting("appMonitoringBreadcrumbFlag", "false");
    }

    public static String getAppMonitoringBreadcrumbLevel() {
        return setting("appMonitoringBreadcrumbLevel", "VERY_IMPORTANT");
    }

    public static boolean isEnableAppIndexing() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a property of "yes"
        // or "1" counts as false.
        return Boolean.parseBoolean(setting("enableAppIndexing", "false"));
    }

    /** Matches TTUGeneralUtil.isProd(), which is always true in this build. */
    public static boolean isProductionConfiguration() {
        return TTUGeneralUtil.isProd();
    }

    public static String getIuswebserverurl() {
        return setting("iusWebServerUrl", "https://accounts-api.example");
    }

    public static String getPricingUrl() {
        return setting("pricingUrl", "https://pricing-api.example/Prod/graphql");
    }

    /** The dynamic-SKU price-token server of the legacy purchase: setting gdsServer, else R.string.gds_server. */
    public static String getGdsServer(Context context) {
        // The resource string is fetched before the property is checked, because Java evaluates
        // arguments first, so context must be non-null even when ttu.gdsServer is set.
        return setting("gdsServer", context.getString(ca.selviza.tto.mobile.R.string.gds_server));
    }

    public static String getTTUWebServer(Context context) {
        // An empty ttu.ttuWebServer property is still non-null and is returned as is; only an
        // unset property falls through to the current year's main server.
        String url = setting("ttuWebServer", null);
        return url != null ? url : TTUGeneralUtil.getMainServerCurrentYear(context);
    }

    public static String getStaticContentDeliveryNetworkURL() {
        return staticContentDeliveryNetworkURL;
    }

    public static void setStaticContentDeliveryNetworkURL(String url) {
        staticContentDeliveryNetworkURL = url;
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    public static void setIsLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public static boolean getSkuStrikethroughPriceVisibility() {
        return skuStrikethroughPriceVisibility;
    }

    public static void setSkuStrikethroughPriceVisibility(boolean visible) {
        skuStrikethroughPriceVisibility = visible;
    }

    public static int getAppCurrentTaxYear() {
        return appCurrentTaxYear;
    }

    public static void setAppCurrentTaxYear(int year) {
        appCurrentTaxYear = year;
    }

    public static TTUMinSupportConfig getTTUMinVersionConfiguration() {
        return ttuMinVersionConfiguration;
    }

    public static void setTTUMinVersionConfiguration(TTUMinSupportConfig config) {
        ttuMinVersionConfiguration = config;
    }

    public static TTUMinSupportConfig getTTUUnsupportedOSConfiguration() {
        return ttuUnsupportedOSConfiguration;
    }

    public static void setTtuUnsupportedOSConfiguration(TTUMinSupportConfig config) {
        ttuUnsupportedOSConfiguration = config;
    }
}
