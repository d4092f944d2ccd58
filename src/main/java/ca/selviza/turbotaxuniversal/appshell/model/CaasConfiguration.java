/*
 * Fetches remote configuration on a background thread through the signing Configuration from
 * KoinHelper, tracks the outcome as a Status, and reports it to a CompletionHandler on the main
 * thread. The public getCaasConfiguration builds the ConfigContext (host, empty branch, app id,
 * secrets, profiles), then the overload records NOT_FETCHED_YET and starts a named worker thread
 * that calls blockedFetchCall. That method sets up and loads the configuration with this object as
 * the callback, so onConfigSuccess, onConfigFailure or a caught ConfigurationException settles the
 * status and posts it. Once loaded, initializeWithCaaS copies individual values into the app's
 * static Configuration and related stores.
 */
package ca.selviza.turbotaxuniversal.appshell.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ca.selviza.turbotax.mobile.BuildConfig;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.di.KoinHelper;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;
import ca.selviza.turbotaxuniversal.utils.FormValidator;
import ca.selviza.turbotaxuniversal.utils.FormValidatorRule;

import com.intuit.config.signing.ConfigContext;
import com.intuit.config.signing.Configuration;
import com.intuit.config.signing.ConfigurationException;
import com.intuit.config.signing.validation.ErrorType;

public class CaasConfiguration implements Configuration.IConfigurationCallBack {

    private static final String SEPARATOR = "_";
    private static final String PLATFORM_PREFIX = "android";
    /**
     * Null until the first fetch starts; written on the worker or callback thread and read on the
     * main thread when a notification runs.
     */
    private Status mStatus;

    public interface CompletionHandler {
        void onCaasConfigurationFetchStatusChange(Status status);
    }

    public enum Status {
        NOT_INITIALIZED,
        NOT_FETCHED_YET,
        SUCCESSFUL,
        CONFIG_SERVICE_UNAVAILABLE,
    }

    /**
     * Replaced on every fetch and read only when the posted notification runs, so the most
     * recently set handler gets the status.
     */
    private CompletionHandler mCompletionHandler;

    public void getCaasConfiguration(final CompletionHandler caasCallback) {
        final String[] profiles;
        // The version name is a constant, so this branch always runs, giving the profiles
        // "android" and "android_3.1.2".
        if (!TextUtils.isEmpty(BuildConfig.VERSION_NAME)) {
            profiles = new String[] {
                    PLATFORM_PREFIX, PLATFORM_PREFIX + SEPARATOR + BuildConfig.VERSION_NAME };
        } else {
            profiles = new String[] { PLATFORM_PREFIX };
        }
        final ConfigContext config = getCaasConfig(
                "https://config-cdn.example/",
                "",
                "APP_ID_PLACEHOLDER",
                ca.selviza.turbotaxuniversal.appshell.utils.Configuration.CAAS_SECRETS, profiles);

        getCaasConfiguration(caasCallback, config, /*retryCount*/0);
    }

    /**
     * Sets the status and handler before starting the thread, so getStatus already reports
     * NOT_FETCHED_YET when this returns; the result comes later through the handler.
     */
    void getCaasConfiguration(final CompletionHandler caasCallback, final ConfigContext config,
                                     final int retryCount) {
        mStatus = CaasConfiguration.Status.NOT_FETCHED_YET;
        mCompletionHandler = caasCallback;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                blockedFetchCall(config, retryCount);
            }
        });
        thread.setName("CaasConfigurationFetcher");
        thread.start();
    }

    public void blockedFetchCall(ConfigContext config, int retryCount) {
        // The start time is recorded against BOOTSTRAP_START, and the later loaded, failed or
        // exception records are measured against this start event.
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_START,
                System.currentTimeMillis(), StartupEvents.StartUpEventType.BOOTSTRAP_START);
        try {
            Configuration signingConfiguration = KoinHelper.INSTANCE.getSigningConfiguration();
            // setUp must come before loadConfig so the load uses this context; retryCount is
            // passed to loadConfig unchanged, and it is 0 from the public entry point.
            signingConfiguration.setUp(config);
            signingConfiguration.loadConfig(retryCount, this);
        } catch (ConfigurationException e) {
            // Setup or load errors thrown here end the same way as a reported failure, with the
            // exception text added to the event record.
            mStatus = CaasConfiguration.Status.CONFIG_SERVICE_UNAVAILABLE;
            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_EXCEPTIONED,
                    System.currentTimeMillis(), StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_START, e.toString());
            notifyStatus();
        }
    }

    /**
     * Copies the arguments into a new ConfigContext as given; nothing is checked or defaulted.
     */
    public ConfigContext getCaasConfig(final String configHostName, final String branch,
                                              final String appId, String[] secrets, String[] profiles) {
        ConfigContext config = new ConfigContext();
        config.configHostName = configHostName;
        config.branch = branch;
        config.appId = appId;
        config.secrets = secrets;
        config.profiles = profiles;

        return config;
    }

    @Override
    public void onConfigSuccess() {
        mStatus = CaasConfiguration.Status.SUCCESSFUL;
        TurboTaxUniversalApp.getInstance()
                .addEventRecord(StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_LOADED,
                        System.currentTimeMillis(), StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_START);
        notifyStatus();
    }

    @Override
    public void onConfigFailure(Configuration.ConfigFailureType failureType, ErrorType errorType) {
        // Both failure arguments are discarded; any failure maps to CONFIG_SERVICE_UNAVAILABLE.
        mStatus = CaasConfiguration.Status.CONFIG_SERVICE_UNAVAILABLE;
        TurboTaxUniversalApp.getInstance()
                .addEventRecord(StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_FAILED,
                        System.currentTimeMillis(), StartupEvents.StartUpEventType.FETCH_CAAS_CONFIG_START);
        notifyStatus();
    }

    private void notifyStatus() {
        // Posting to the main looper runs the handler on the UI thread whatever thread reported
        // the result; mStatus is read when the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCompletionHandler != null) {
                    mCompletionHandler.onCaasConfigurationFetchStatusChange(mStatus);
                }
            }
        });
    }

    /**
     * Copies the loaded CaaS values into the app configuration
     * @return always true
     */
    public boolean initializeWithCaaS(){
        // Each getter's second argument is the value used when the key is absent; for example, a
        // missing appCurrentTaxYear sets 2020 and a missing mydocsFeedbackOffset sets -1.
        Configuration config = KoinHelper.INSTANCE.getSigningConfiguration();
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.setSkuStrikethroughPriceVisibility(config.getBoolean("skuStrikeThroughPriceEnabled", false));
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.setTtuUnsupportedOSConfiguration((TTUMinSupportConfig) config.getObject("minSdkSupport", TTUMinSupportConfig.class, null));
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.setTTUMinVersionConfiguration((TTUMinSupportConfig) config.getObject("minAppVersionSupport", TTUMinSupportConfig.class, null));
        KoinHelper.INSTANCE.getAbTestHelper().updateUserGroup(config.getString("userGroup",null));
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.mydocsFeedbackOffset = config.getInt("mydocsFeedbackOffset", -1);
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.mydocsDateFilter = config.getString("mydocsFileEarliestCreationDate","");
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.showMyDocs = config.getBoolean("showMyDocs", true);
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.setAppCurrentTaxYear(config.getInt("appCurrentTaxYear", 2020));
        KoinHelper.INSTANCE.getPricingStore().setPriorityCode(config.getString("priorityCode", null));
        try {
            // This getObject call has no default value; if it throws ConfigurationException, a
            // validator with a null rule is installed instead.
            FormValidatorRule defaultRule = (FormValidatorRule) config.getObject("formValidator", FormValidatorRule.class);
            ca.selviza.turbotaxuniversal.appshell.utils.Configuration.formValidator = new FormValidator(defaultRule);
        }
        catch (ConfigurationException ex) {
            ca.selviza.turbotaxuniversal.appshell.utils.Configuration.formValidator = new FormValidator(null);
        }
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.isStrictSSLCheckEnabled = config.getBoolean("isStrictSSLCheckEnabled", false);
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.showHalfwayReviewDialog = config.getBoolean("showHalfwayReviewDialog", true);
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.showNotificationTest = config.getBoolean("showNotificationTest", true);
        ca.selviza.turbotaxuniversal.appshell.utils.Configuration.useLegacyPayment = config.getBoolean("legacyPaymentEnabled", false);

        return true;
    }

    public Status getStatus() {
        // Before any fetch starts mStatus is null, which is reported as NOT_INITIALIZED.
        if (mStatus == null) {
            return Status.NOT_INITIALIZED;
        }
        return mStatus;
    }
}
