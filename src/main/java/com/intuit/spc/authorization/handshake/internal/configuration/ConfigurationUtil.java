package com.intuit.spc.authorization.handshake.internal.configuration;

import android.content.Context;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.dto.IdentityEnvironment;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.migration.MigrationContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Utility class used by Identity Mobile SDK to get app configuration
 */
public class ConfigurationUtil {

    /**
     * QuickBase Reports table id
     */
    public static final String QUICK_BASE_REPORTS_TABLE_ID = "YOUR_QUICK_BASE_TABLE_ID";

    /**
     * Keys ending in _BASE_URL or _URL that are read through getPropertyForEnvironment get an
     * environment suffix appended. See getKeyForEnvironment.
     */
    private static final String CONFIGURATION_SERVER_BASE_URL = "configuration_server_base_url";
    private static final String AUTHORIZATION_SERVER_BASE_URL = "authorization_server_base_url";
    private static final String ACCESS_SERVER_BASE_URL = "access_server_base_url";
    private static final String ACCOUNTS_SERVER_BASE_URL = "accounts_server_base_url";
    private static final String CONSENT_SERVER_BASE_URL = "consent_server_base_url";
    private static final String ACCOUNT_RECOVERY_URL = "account_recovery_url";
    private static final String SIGN_IN_CAPTCHA_URL = "sign_in_captcha_url";
    private static final String IDP_HELP_URL_TAX = "idp_help_url_tax";
    private static final String SIGN_IN_HELP_URL = "sign_in_help_url";
    private static final String SIGN_IN_LEARN_MORE_URL = "sign_in_learn_more_url";
    private static final String INACTIVE_ACCOUNT_HELP_URL = "inactive_account_help_url";
    private static final String PRIVACY_STATEMENT_URL = "privacy_statement_url";
    private static final String LICENSE_AGREEMENT_URL = "license_agreement_base_url";
    private static final String THREAT_METRIX_ORGANISATION_ID_PROD = "threat_metrix_organisation_id_prod";
    private static final String THREAT_METRIX_ORGANISATION_ID_NON_PROD = "threat_metrix_organisation_id_non_prod";
    private static final String THREAT_METRIX_PROFILING_SESSION_ID_PREFIX = "threat_metrix_profiling_session_id_prefix";
    private static final String GOOGLE_SIGN_IN_URL = "google_sign_in_url";
    private static final String PROBLEM_REPORTS_BASE_URL = "problem_reports_base_url";
    private static final String MARKETING_CONSENT_SERVER_BASE_URL = "marketing_consent_server_base_url";
    private static final String REACT_NATIVE_FORCE_OFFLINE = "react_native_force_offline";

    /**
     * Instance of Properties class used to get properties from the raw config resource
     */
    private Properties properties;

    /**
     * Instance of IdentityEnvironment
     */
    private IdentityEnvironment envType;

    private AuthorizationClientInternal authorizationClient;

    /**
     * QuickBase Reports table field ids
     */
    public enum QuickBaseReportsTableFieldIds {
        MESSAGE(6),
        USERNAME(7),
        USER_ID_PSEUDONYM(8),
        SYSTEM_VERSION(9),
        LIBRARY_MARKETING_VERSION(10),
        LIBRARY_BUILD_VERSION(11),
        HARDWARE_MODEL_IDENTIFIER(13),
        LATEST_FIDO_LOG(17),
        FIDO_ONE_LOG(18),
        FIDO_TWO_LOG(19),
        FIDO_THREE_LOG(20),
        AUTH_CLIENT_LOG(21),
        APP_MARKETING_VERSION(22),
        APP_BUILD_VERSION(23),
        APP_NAME(24),
        IDENTITY_ENVIRONMENT(25),
        PLATFORM(27);

        private int fieldId;
        private QuickBaseReportsTableFieldIds(int fieldId) {
            this.fieldId = fieldId;
        }

        public int getFieldId() {
            return fieldId;
        }
    }

    /**
     * Constructor. The constructor will initialize Properties class with the raw config resource
     *
     * @param context Android context. Used to access the raw config resource
     */
    public ConfigurationUtil(Context context, IdentityEnvironment environmentType, AuthorizationClientInternal authorizationClient) {
        // If loading fails, the properties object is already created but left empty. Every getter
        // then returns null, or false for getReactNativeForceOffline, instead of throwing.
        try {
            this.authorizationClient = authorizationClient;
            envType = environmentType;
            properties = new Properties();
            properties.load(context.getResources().openRawResource(R.raw.config));
        } catch (IOException ex) {
            Logger.getInstance().logError("Error while initializing ConfigurationUtil: " + ex.getMessage());
        }
    }

    /**
     * @return authorization server base url
     */
    public String getAuthorizationServerBaseUrl() {
        return getPropertyForEnvironment(AUTHORIZATION_SERVER_BASE_URL);
    }

    /**
     * @return access server base url
     */
    public String getAccessServerBaseUrl() {
        return getPropertyForEnvironment(ACCESS_SERVER_BASE_URL);
    }

    /**
     * @return accounts server base url
     */
    public String getAccountsServerBaseUrl() {
        return getPropertyForEnvironment(ACCOUNTS_SERVER_BASE_URL);
    }

    /**
     * @return configuration consent server base url
     */
    public String getConsentServerBaseUrl() {
        return getPropertyForEnvironment(CONSENT_SERVER_BASE_URL);
    }

    /**
     * @return  configuration redirect URL
     */
    public String getRedirectUrl() {
        return getProperty("redirect_url");
    }

    /**
     * @return configuration Marketing CONSENT server base url
     */
    public String getMarketingConsentServerBaseUrl() {
        return getPropertyForEnvironment(MARKETING_CONSENT_SERVER_BASE_URL);
    }

    /**
     * @return account recovery utl
     */
    public String getAccountRecoveryUrl(String offeringId, String username, MigrationContext migrationContext, String namespaceId, String clientId, String sessionId, String scope, String state, boolean isCreateAccountFlow, boolean startWithPiiCollection, boolean disableExistingUser401) {
        // Returns null when the environment-specific key is missing, and none of the parameters
        // are appended then.
        String accountRecoveryUrl = getPropertyForEnvironment(ACCOUNT_RECOVERY_URL);

        if (accountRecoveryUrl != null) {
            // This must be the first append because it supplies the '?'. Every following parameter
            // starts with '&'.
            accountRecoveryUrl = appendOfferingAsFirstParam(accountRecoveryUrl, offeringId);
            accountRecoveryUrl += (isCreateAccountFlow) ? "&skip_arstart=true" : "";
            accountRecoveryUrl += (startWithPiiCollection) ? "&iux_start_with_pii=true" : "";
            accountRecoveryUrl += (disableExistingUser401) ? "&iux_identifier_first=true" : "";
            // Values are appended as given, without encoding. validString skips null and
            // whitespace-only values.
            accountRecoveryUrl += (validString(namespaceId)) ? "&namespace_id=" + namespaceId : "";
            accountRecoveryUrl += (validString(username)) ? "&username=" + username : "";
            accountRecoveryUrl += (migrationContext != null && validString(migrationContext.getAcquisitionId())) ? "&iux_acquisition_id=" + migrationContext.getAcquisitionId() : "";
            accountRecoveryUrl += (migrationContext != null && validString(migrationContext.getAcquisitionNamespace())) ? "&iux_acquisition_namespace=" + migrationContext.getAcquisitionNamespace() : "";
            // OAuth params are only added when a client id is given
            if (validString(clientId)) {
                accountRecoveryUrl += "&response_type=code";
                accountRecoveryUrl += "&client_id=" + clientId;
                accountRecoveryUrl += (validString(scope)) ? "&scope=" + scope : "";
                accountRecoveryUrl += (validString(state)) ? "&state=" + state : "";
                String appNameFromIntentFilter = authorizationClient.getAssetId();
                String redirectUrlScheme = (appNameFromIntentFilter != null && appNameFromIntentFilter.length() > 0) ? "intu" + appNameFromIntentFilter : "https";
                accountRecoveryUrl += "&redirect_uri=" + redirectUrlScheme + "://oauth2.login.example/nativeredirect/v1";
                // The adapter id and session id are added together, and only when the session id
                // is non-blank.
                accountRecoveryUrl += (validString(sessionId)) ? "&x_rss_adapter_id="+ getRiskProfilingAdapterId() + "&x_rss_session_id=" + sessionId : "";
            }
        }

        return accountRecoveryUrl;
    }

    /**
     * @return base url of the problem reports service
     */
    public String getProblemReportsBaseUrl() {
        return getPropertyForEnvironment(PROBLEM_REPORTS_BASE_URL);
    }

    /**
     * @return captcha utl
     */
    public String getSignInCaptchaUrl() {
        return getPropertyForEnvironment(SIGN_IN_CAPTCHA_URL);
    }

    /**
     * @param offeringId offering id
     * @return idp help link for offering id
     */
    public String getIDPHelpUrl(String offeringId) {
        // The tax environments use a single help link that is not environment-specific and has no
        // offering or locale parameters. All other environments get the sign-in help link.
        switch (this.envType) {
            case PRODTAX:
            case E2ETAX:
            case PERFTAX:
                return getProperty(IDP_HELP_URL_TAX);
            default:
                return getSignInHelpUrl(offeringId);
        }
    }

    /**
     * @param offeringId offering id
     * @return help link for offering id
     */
    public String getSignInHelpUrl(String offeringId) {
        return getHelpLink(SIGN_IN_HELP_URL, offeringId, true);
    }

    /**
     * @param offeringId offering id
     * @return Inactive Account help link for offering id
     */
    public String getInactiveAccountHelpLink(String offeringId) {
        return getHelpLink(INACTIVE_ACCOUNT_HELP_URL, offeringId, false);
    }
    /**
     * @return Sign In learn more link
     */
    public String getSignInLearnMoreLink() {
        return getProperty(SIGN_IN_LEARN_MORE_URL);
    }

    /**
     * @return privacy statement link
     */
    public String getPrivacyStatementUrl() {
        return getProperty(PRIVACY_STATEMENT_URL);
    }

    /**
     * @return license agreement link
     */
    public String getLicenseAgreementUrl() {
        return getProperty(LICENSE_AGREEMENT_URL);
    }

    /**
     * forEnvironment selects between the environment-suffixed key and the plain key. A missing
     * property returns null without any parameters appended.
     */
    private String getHelpLink(String helpLinkType, String offeringId, boolean forEnvironment) {
        String helpLink;

        if(forEnvironment) {
            helpLink = getPropertyForEnvironment(helpLinkType);
        } else {
            helpLink = getProperty(helpLinkType);
        }

        if (helpLink != null) {
            helpLink = appendOfferingAsFirstParam(helpLink, offeringId);
            helpLink = appendLocale(helpLink);
        }

        return helpLink;
    }

    /**
     * This assumes the url has no query string yet. A null offeringId appends the literal text
     * "null".
     */
    private String appendOfferingAsFirstParam(String url, String offeringId) {
        url = url + "?offering_id=" + offeringId;
        return url;
    }

    private String appendLocale(String url) {
        // The default locale en_US becomes "en-us".
        url = url + "&locale=" + Locale.getDefault().toString().replace("_", "-").toLowerCase();
        return url;
    }

    /**
     * @return Threat Metrix Organization Id
     */
    public String getThreatMetrixOrganizationId() {
        String threatMetrixOrgId;
        // Environments not listed here get null, not a fallback id.
        switch (this.envType) {
            case PERF:
            case E2E:
            case QA:
            case E2ETAX:
            case PERFTAX:
                threatMetrixOrgId = getProperty(THREAT_METRIX_ORGANISATION_ID_NON_PROD);
                break;
            case PROD:
            case PRODTAX:
                threatMetrixOrgId = getProperty(THREAT_METRIX_ORGANISATION_ID_PROD);
                break;
            default:
                threatMetrixOrgId = null;
        }

        return threatMetrixOrgId;
    }

    /**
     * @return Risk profiling adapter Id
     */
    public String getRiskProfilingAdapterId() {
        String riskProfilingAdapterId;
        riskProfilingAdapterId = getProperty(THREAT_METRIX_PROFILING_SESSION_ID_PREFIX);

        return riskProfilingAdapterId;
    }

    /**
     * @return Google Sign In Url
     */

    public String getGoogleSignInUrl(String offeringId, String clientId, Collection<String> credentialScopes, String connection) throws UnsupportedEncodingException {
        // A missing base url property appends the literal text "null" as the start of the url.
        StringBuilder googleSignInUrl = new StringBuilder();
        String baseGoogleSignInUrl = getPropertyForEnvironment(GOOGLE_SIGN_IN_URL);
        googleSignInUrl.append(baseGoogleSignInUrl);
        googleSignInUrl.append("?response_type=code&partner_uid=google");

        // client Id param addition
        googleSignInUrl.append("&client_id=");
        // URLEncoder throws on a null clientId.
        googleSignInUrl.append(URLEncoder.encode(clientId, "utf-8"));

        // scopes param (space separated) addition
        if(credentialScopes!=null) {
            StringBuilder scope = new StringBuilder();
            Iterator<String> itrScopes = credentialScopes.iterator();

            while(itrScopes.hasNext()){
                String credentialScope = itrScopes.next();
                // Scopes are joined with single spaces and the trailing space is trimmed. For
                // example, ["openid","email"] becomes "openid email", which is encoded as
                // "openid+email". An empty collection still adds "&scope=" with an empty value.
                scope.append(credentialScope  + " ");
            }
            String scopes = scope.toString().trim();
            googleSignInUrl.append("&scope=");
            googleSignInUrl.append(URLEncoder.encode(scopes, "utf-8"));
        }

        // connection param addition
        googleSignInUrl.append("&state=");
        // The state value is appended without encoding.
        googleSignInUrl.append(connection);

        // redirect URL
        googleSignInUrl.append("&redirect_uri=");
        googleSignInUrl.append("intu");
        // Unlike getAccountRecoveryUrl, there is no fallback to https here. A null asset id
        // produces "intunull".
        googleSignInUrl.append(authorizationClient.getAssetId());
        googleSignInUrl.append("://oauth2.login.example/nativeredirect/v1");

        // offering id param addition
        googleSignInUrl.append("&offering_id=");
        googleSignInUrl.append(offeringId);

        // appending locale
        googleSignInUrl.append("&locale=");
        googleSignInUrl.append(Locale.getDefault().toString().replace("_", "-").toLowerCase());

        return googleSignInUrl.toString();
    }

    /**
     * @return configuration server base url
     */
    public String getConfigurationServerBaseUrl() {
        return getPropertyForEnvironment(CONFIGURATION_SERVER_BASE_URL);
    }

    /**
     * @return Force offline flag for React Native
     */
    public boolean getReactNativeForceOffline() {
        // Only the exact, case-sensitive value "true" enables this flag.
        return "true".equals(getProperty(REACT_NATIVE_FORCE_OFFLINE));
    }

    /**
     * Helper function to get property for an environment
     *
     * @param property config property key
     * @return config property value
     */
    private String getPropertyForEnvironment(String property) {
        String keyForEnvironment = getKeyForEnvironment(property);
        // A System property of the same key points the environment at another server (e.g. a local stand-in).
        return System.getProperty(keyForEnvironment, properties.getProperty(keyForEnvironment));
    }

    /**
     * Helper function to get property
     *
     * @param property config property key
     * @return config property value
     */
    private String getProperty(String property) {
        return properties.getProperty(property);
    }

    /**
     * Helper function to get property key for an environment
     *
     * @param key config property key
     * @return config property key for environment
     */
    private String getKeyForEnvironment(String key) {
        // The enum name is appended after an underscore. For example, "access_server_base_url" in
        // PROD becomes "access_server_base_url_PROD".
        return key + "_" + envType;
    }

    /**
     * Helper function to validate string objects
     *
     * @return true if a valid string, false otherwise
     */
    private boolean validString(String str) {
        // Strings that are whitespace-only count as invalid, the same as null and empty strings.
        return (str != null && str.trim().length() > 0);
    }

    /**
     *
     * @return Identity environment type of this configuration
     */
    public IdentityEnvironment getIdentityEnvironment() {
        return this.envType;
    }

}
