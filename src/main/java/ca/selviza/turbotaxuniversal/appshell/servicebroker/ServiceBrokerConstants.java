/*
 * Shared constants for HTTP calls: numeric error codes, request IDs and tags, header names,
 * content types, and URL paths appended to configured base addresses. Interface fields are
 * implicitly public static final. Those with constant values are inlined into the classes that
 * reference them at compile time, so changing a value requires rebuilding those classes.
 */
package ca.selviza.turbotaxuniversal.appshell.servicebroker;

/**
 * Constants for Http Web calls.
 */

public interface ServiceBrokerConstants {


    /**
     * Numeric error codes named by meaning. Several distinct codes share a meaning, such as the
     * five DATA_NOT_SAVED names, and the values include 0 and negatives.
     */
    int SIGNED_OUT_ERROR = 0;
    int TT_UNAVAILABLE_ERROR = 15007;
    int TIMEOUT_ERROR = 111;
    int DATA_NOT_SAVED_ERROR = 18218;
    int DATA_NOT_SAVED_SECOND_ERROR = 15211;
    int OOPS_BUMPED_OUT_ERROR = 1113;
    int DATA_NOT_SAVED_THIRD_ERROR = 15203;
    int DATA_NOT_SAVED_FOURTH_ERROR = 15206;
    int DATA_NOT_SAVED_FIFTH_ERROR = 15303;
    int TT_UNAVAILABLE_SECOND_ERROR = 15025;
    int TT_UNAVAILABLE_TRY_AGAIN_ERROR = 15009;
    int TT_UNAVAILABLE_TRY_SHORTLY_ERROR = 900;
    int QUICKEN_IMPORT_ERROR = 19600;
    int TTSERVICE_ERROR = -5;
    int QUICKEN_IMPORT_SECOND_ERROR = 15909;
    int MULTIPLE_RECORDS_ERROR = 15010;
    int TIMEOUT_SECOND_ERROR = 15101;
    int MIGRATE_ERROR = -1;
    /**
     * Request IDs are handed back through ServiceBrokerCallbacks so one callback can tell
     * responses apart; callPreviousLoginService always uses REQUEST_ID_PREVIOUS_LOGIN.
     */
    String REQUEST_TAG = "tag_requestTTO";
    String REQUEST_ID_SUBMIT = "id_submitTTO";
    String SOS_OPT_IN_HEADER_KEY = "INCREMENT_CAPACITY";
    String SOS_OPT_IN_HEADER_VALUE = "true";
    String REQUEST_ID_MIGRATE_POLLING = "GetMigrationStatus";
    String REQUEST_ID_MIGRATE = "id_requestMigrate";
    String REQUEST_ID_CREATE = "id_createTTO";
    String REQUEST_ID_ALLOCATE = "id_allocateTTO";
    String REQUEST_ID_CONFIGURATION = "id_configuration";
    String REQUEST_ID_MY_TT_DASHBOARD_STATUS = "id_mytt_dashboard_status";
    String MT_TT_SERVICE_URL_SSO = "/sso/";
    String REQUEST_ID_MAKE = "id_makeTTO";
    String REQUEST_ID_SRS = "id_ttoSRS";
    String REQUEST_ID_KEEP_ALIVE = "id_keepAlive";
    String REQUEST_ID_SOS = "id_sosTTO";
    String REQUEST_ID_PREVIOUS_LOGIN = "id_previousLogin";
    String REQUEST_ID_USER_DATA = "GetTTUUserName";
    String REQUEST_ID_CONVOUI_JOB_SERVICE = "id_submitconvoui";
    String REQUEST_ID_FUEGO_JOB_SERVICE = "id_submitFuego";
    String REQUEST_ID_TTO_DOWN_CONFIGURATION = "ttoDownLevel";
    String REQUEST_ID_SAVE_ID_DATA="id_saveStateIdData";
    /**
     * Tags label queued Volley requests. cancelPendingRequests cancels every request sharing a
     * tag, and an empty tag is replaced by the queue's own default tag.
     */
    String REQUEST_TAG_TTU_ACTIVITY = "ttuActivity";
    String REQUEST_TAG_USER_DATA = "ttuloginActivity";
    String REQUEST_TAG_PREVIOUS_LOGIN = "tag_previousLogin";
    String REQUEST_TAG_SESSION = "tag_ttoSession";
    String REQUEST_TAG_SSO = "tag_tto_SSO";
    String REQUEST_TAG_MIGRATE = "migrateTTO";
    String REQUEST_TAG_MIGRATE_POLLING = "tag_ttoMigratePolling";
    String REQUEST_TAG_CREATE = "tag_tto_create";
    String REQUEST_TAG_SRS = "tag_tto_SRS";
    String REQUEST_TAG_ALLOCATE = "tag_tto_allocate";
    String REQUEST_TAG_CONFIGURATION = "tag_configuration";
    String REQUEST_TAG_JOB_SERVICE = "jobService";
    String REQUEST_TAG_CONVOUI_JOB_SERVICE = "convoUIJobService";
    String REQUEST_TAG_FUEGO_REFUND = "fuegoRefundRequest";
    String REQUEST_TAG_SAVE_ID_DATA  = "tag_save_id_data";
    String REQUEST_TAG_MY_TT_SERVICE = "tag_MyTTServiceBroker";
    /**
     * Header key that getAuthorizationHeaderAsync fills with the configured offering id.
     */
    String INTUIT_APP_ID = "intuit_appid";
    String INTUIT_OFFERINGID = "intuit_offeringid";
    String GTKM_APPLY_TTU_DATA = "applyTtuData";


    /**
     * CONTENT_TYPE_APP_JSON is the Accept value ServiceBroker adds when a JSON header is
     * requested.
     */
    String CONTENT_TYPE_APP_JSON = "application/json";
    String CONTENT_TYPE_JSON_UTF = "application/json; charset=UTF-8";
    String CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";
    String HEADER_ACCEPT = "Accept";
    String HEADER_KEY_OPEN_CHANNEL = "open_channel";
    /**
     * Header key for the JSON offering info string built in getAuthorizationHeaderAsync, holding
     * priorityCode and, unless the SKU id is -1, sku.
     */
    String OFFERING_INFO = "offeringInfo";
    String PROD_DATA_PARAMETER = "proddata=";
    String PREVIOUS_LOGIN_PATH_PART1 = "/v1/users/";
    String PREVIOUS_LOGIN_PATH_PART2 = "/offering_usages?offering_group=turbotax";
    String TT_SERVICE_URL_SESSION_UPDATE = "/services/sessionupdate/update";
    String TT_SERVICE_URL_GOLDMEMBER = "/services/goldmember/";
    String TT_SERVICE_URL_MAKE = "/services/ttoentry/SSO?customerSource=";
    /**
     * Appended to the configured IUS web server base in getUserData to request the current user's
     * data.
     */
    String TT_SERVICE_URL_USER = "/v1/users/me";
    String TT_SERVICE_URL_MIGRATE = "/services/sessionmanager/migrate";
    String TT_SERVICE_URL_CREATE = "/services/sessionmanager/create/";
    String TT_SERVICE_URL_CONFIGURATION = "/services/configuration/web-ui";
    String TT_SERVICE_URL_SRS = "/v1/routing/create";
    String TT_SERVICE_URL_SRS_ALIAS = "/v1/affinity/getAliasInfos";
    String TT_SERVICE_URL_SRS_MIGRATE = "/v1/routing/migrate";
    String RESPONSIVE_SCREEN_AB_PATH = "abtest%253DRTP%25253DB";
    String TT_SERVICE_URL_ALLOCATE = "/services/sessionmanager/allocate/";
    String TT_SERVICE_URL_UILOGGER = "/services/uilogger/";

    String MY_TT_ENVIRONMENT_QA = "/develop/mytt_client-preprod";
    String MY_TT_ENVIRONMENT_PROD = "/mytt_client-prod";
    String TT_NEW_PON_CONSTANT_URL = "/products/tto/pon/pon-template.html?ID=";

    String TKE_ROUTING_INFO_HEADER = "X-TKE-Routing-Info";
    String TTO_ROUTING_INFO_HEADER = "X-TTO-Routing-Info";

}
