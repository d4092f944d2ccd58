/*
 * Catalogues the events the app can record during startup and later flows, one enum constant per
 * event. Each constant is bound at declaration to a LogLevel, a Type category and a UseFullness
 * rank, plus a boolean that every constant here sets to false. Callers pick a constant and read
 * those four attributes through the getters; nothing in this enum writes a log itself. The
 * constructor stores the attributes and no method changes them, so each constant keeps its
 * declared tuple for the life of the process. Constants are grouped under comments naming the code
 * area that raises them, and ordinal() follows the declaration order exactly.
 */
package ca.selviza.turbotaxuniversal.startup;

/**
 * Holds no fields or methods of its own, only the nested enum, so callers name an event as
 * StartupEvents.StartUpEventType.X. A nested enum is implicitly static, so no StartupEvents
 * instance is needed to reach it.
 */
public class StartupEvents {

    /**
     * Every constant passes (logImmediately, logLevel, type, useFullness) to the constructor
     * further down, in that order. ordinal() counts from zero at APP_CREATE_START, so inserting a
     * constant anywhere but at the end shifts the ordinal of every later constant. Renaming one
     * changes what name() returns and what valueOf(String) accepts, and valueOf throws
     * IllegalArgumentException for a string with no matching constant. The list ends at the
     * semicolon after TT_LIVE_DOC_UPLOAD_CALLBACK_EMPTY, so an appended constant needs that
     * semicolon moved past it.
     */
    public enum StartUpEventType {
        //AppDelegate
        APP_CREATE_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Typed START like APP_CREATE_START above it. The constant with the same prefix and Type
         * END, STARTUP_STATE_MANAGER_END, is declared under the StartupActivity block, so the two
         * ends of one span need not sit together in this list.
         */
        STARTUP_STATE_MANAGER_CONSTRUCTOR(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Ranked IMPORTANT rather than VERY_IMPORTANT, and BOOTSTRAP_END further down carries the
         * same rank and level. A cut that keeps only VERY_IMPORTANT therefore drops both ends of
         * this pair together instead of leaving one orphaned.
         */
        BOOTSTRAP_START(false, LogLevel.INFO, Type.START, UseFullness.IMPORTANT),
        /**
         * START and END pair that share GOOD_TO_HAVE, the lowest UseFullness rank (ordinal 0). A
         * cut at IMPORTANT or above removes both.
         */
        PRELOAD_TTO_ASSETS_NEW_USER(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        END_PRELOAD_TTO_ASSETS_NEW_USER(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * Closes the span opened by APP_CREATE_START. The two share INFO and VERY_IMPORTANT and
         * differ only in Type, START versus END.
         */
        APP_CREATE_END(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * The monitor group mixes ranks. Its START and END markers are GOOD_TO_HAVE, while the two
         * FAILED constants between them rank higher, so a usefulness cut can keep a failure
         * without the span around it.
         */
        INIT_APP_MONITOR_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        /**
         * Level is set per constant, not derived from Type. This FAILED constant logs at INFO and
         * ranks IMPORTANT, while the FAILED constant below logs at ERROR and ranks VERY_IMPORTANT.
         * Code that wants every failure must test getLogType(), not getLogLevel().
         */
        INIT_APP_MONITOR_CRASH(false, LogLevel.INFO, Type.FAILED, UseFullness.IMPORTANT),
        INIT_APP_MONITOR_ANR(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INIT_APP_MONITOR_END(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * Typed REPEAT, the category also given to INIT_ANALYTICS_RESTART, RETRY_SRS_CALL,
         * CREATE_CALL_REDIRECTED and RETRY_MIGRATE_CALL. Selecting by REPEAT gathers all of these
         * recurrence markers at once.
         */
        APP_RECREATE(false, LogLevel.INFO, Type.REPEAT, UseFullness.VERY_IMPORTANT),
        /**
         * The foreground and background constants are both IMPULSE, which the Type comment
         * reserves for events that do not depend on others. They therefore carry no START or END
         * pairing even though their names suggest alternation.
         */
        APP_FOREGROUNDED(false, LogLevel.INFO, Type.IMPULSE, UseFullness.VERY_IMPORTANT),
        APP_BACKGROUNDED(false, LogLevel.INFO, Type.IMPULSE, UseFullness.VERY_IMPORTANT),
        /**
         * Typed INIT, the category that also opens the PDF download, submit job, partner URL and
         * state ID scan groups further down.
         */
        MASTER_INSTALL_REFERRER(false, LogLevel.INFO, Type.INIT, UseFullness.IMPORTANT),

        //DeepLinkActivity
        DEEP_LINK_ACTIVITY_CREATE_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Opens the handling span as START. Each of the three constants after it is an END with
         * the same INFO and VERY_IMPORTANT tuple, so only their names tell those endings apart.
         */
        DEEP_LINK_HANDLE_PASSWORD_RECOVERY(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        DEEP_LINK_FINISH_TOP_ACTIVITY(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        DEEP_LINK_START_NEW_TASK(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        DEEP_LINK_CLEAR_OLD_AND_START_NEW_TASK(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * Typed IMPULSE rather than END, so a Type filter does not group it with the three END
         * constants above.
         */
        DEEP_LINK_DUMP_EVENTS(false, LogLevel.INFO, Type.IMPULSE, UseFullness.VERY_IMPORTANT),

        //PushNotificationActivity
        PUSH_NOTIFICATION_ACTIVITY_CREATE_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Paired with the CREATE_START constant above and typed END. By contrast,
         * STARTUP_ACTIVITY_CREATE_END in the StartupActivity block is INTERMEDIATE.
         */
        PUSH_NOTIFICATION_ACTIVITY_CREATE_END(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * Opens a request followed by three outcomes that each use a different level: no network
         * at WARN, error at ERROR, success at INFO. Level alone separates the outcomes here, and
         * all four constants keep VERY_IMPORTANT.
         */
        PUSH_NOTIFICATION_ACTIVITY_KEEP_ALIVE_REQUEST_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Logs at WARN yet is still Type FAILED, so a Type filter places it beside the ERROR
         * outcome below it.
         */
        PUSH_NOTIFICATION_ACTIVITY_KEEP_ALIVE_REQUEST_NO_NETWORK(false, LogLevel.WARN, Type.FAILED, UseFullness.VERY_IMPORTANT),
        PUSH_NOTIFICATION_ACTIVITY_KEEP_ALIVE_REQUEST_ERROR(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        PUSH_NOTIFICATION_ACTIVITY_KEEP_ALIVE_REQUEST_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * These three are END at INFO and VERY_IMPORTANT; their tuples are identical, so only
         * name() distinguishes them.
         */
        PUSH_NOTIFICATION_ACTIVITY_APP_SIGNED_OUT_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        PUSH_NOTIFICATION_ACTIVITY_PERFORM_SIGNOUT(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        PUSH_NOTIFICATION_ACTIVITY_LAUNCH_STARTUP(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),

        //StartupActivity + StartupStateManager + Bootstrap
        STARTUP_STATE_MANAGER_END(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * Matches BOOTSTRAP_START in level and rank, so both fall on the same side of any
         * threshold.
         */
        BOOTSTRAP_END(false, LogLevel.INFO, Type.END, UseFullness.IMPORTANT),
        /**
         * Typed SUCCESSFUL rather than END. STALE_STARTUP below is its FAILED counterpart, logged
         * at ERROR.
         */
        STARTUP_COMPLETE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * ERROR is ordinal 0 of LogLevel and VERY_IMPORTANT is ordinal 2 of UseFullness, the most
         * severe level and the top rank. A constant with this tuple therefore passes any threshold
         * applied to either attribute.
         */
        STALE_STARTUP(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * Typed SUCCESSFUL although its name ends in END, so Type, not the name suffix, decides
         * where it falls when events are grouped.
         */
        STARTUP_ANIMATION_END(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.IMPORTANT),
        /**
         * INTERMEDIATE at IMPORTANT, so the return from the activity is recorded as a step inside
         * the flow, not as a start or end.
         */
        BACK_FROM_STARTUP_ACTIVITY(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * Two START constants in a row, splash screen then activity; each opens its own span and
         * both are VERY_IMPORTANT.
         */
        SPLASH_SCREEN_CREATE_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        STARTUP_ACTIVITY_CREATE_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Named CREATE_END but typed INTERMEDIATE, unlike POST_STARTUP_ACTIVITY_CREATE_END, which
         * is END. Matching starts to ends by Type will not find this one.
         */
        STARTUP_ACTIVITY_CREATE_END(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        STARTUP_ACTIVITY_VIEW_RENDERED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * A null manager is logged at INFO as INTERMEDIATE, not as FAILED or UNEXPECTED, so it
         * stays out of failure and error selections.
         */
        STARTUP_ACTIVITY_STARTUP_MANAGER_NULL(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        STARTUP_ACTIVITY_RECREATE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * IMPULSE, recorded on its own rather than inside the create start and end span.
         */
        STARTUP_ACTIVITY_ON_NEW_INTENT(false, LogLevel.INFO, Type.IMPULSE, UseFullness.IMPORTANT),

        //PostStartupActivity
        POST_STARTUP_ACTIVITY_CREATE_START(false, LogLevel.INFO, Type.START, UseFullness.IMPORTANT),
        /**
         * Closes POST_STARTUP_ACTIVITY_CREATE_START. Both are IMPORTANT, one rank below
         * STARTUP_ACTIVITY_CREATE_START.
         */
        POST_STARTUP_ACTIVITY_CREATE_END(false, LogLevel.INFO, Type.END, UseFullness.IMPORTANT),
        POST_STARTUP_ACTIVITY_VIEW_RENDERED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * Sign-in and sign-up success are both SUCCESSFUL and VERY_IMPORTANT, one rank above the
         * lifecycle constants just before them.
         */
        POST_STARTUP_HANDLE_SIGNIN_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        POST_STARTUP_HANDLE_SIGNUP_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * Opens the user data request. The outcomes below mix Type END, SUCCESSFUL and FAILED and
         * mix ranks, so whether a constant counts as a failure depends on its Type, not its name.
         */
        POST_STARTUP_GET_USER_DATA_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Typed END rather than FAILED, unlike the no-network constants in most request groups, so
         * a FAILED selection leaves it out.
         */
        POST_STARTUP_GET_USER_DATA_NO_NETWORK(false, LogLevel.INFO, Type.END, UseFullness.IMPORTANT),
        POST_STARTUP_GET_USER_DATA_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.IMPORTANT),
        /**
         * Logs at ERROR yet ranks only IMPORTANT. VOLLEY_ERROR below logs at INFO yet ranks
         * VERY_IMPORTANT, so level and rank vary independently.
         */
        POST_STARTUP_GET_USER_DATA_ERROR(false, LogLevel.ERROR, Type.FAILED, UseFullness.IMPORTANT),
        POST_STARTUP_GET_USER_DATA_VOLLEY_ERROR(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * A found user ID is SUCCESSFUL and IMPORTANT. The empty-ID case below is FAILED and
         * VERY_IMPORTANT, so the failure outranks the matching success.
         */
        POST_STARTUP_GET_USER_DATA_USER_ID(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.IMPORTANT),
        POST_STARTUP_GET_USER_DATA_USER_ID_EMPTY(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * The JSON and null-auth failures share ERROR, FAILED and VERY_IMPORTANT, the same tuple
         * as STALE_STARTUP.
         */
        POST_STARTUP_GET_USER_DATA_JSON_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        POST_STARTUP_GET_USER_DATA_AUTH_NULL(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //Push notification
        INIT_PUSH_NOTIFICATION_SDK_STARTED(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * The exceptioned constant and INIT_PUSH_NOTIFICATION_SDK_FAILED share ERROR, FAILED and
         * VERY_IMPORTANT. Their tuples cannot tell them apart; only name() does.
         */
        INIT_PUSH_NOTIFICATION_SDK_EXCEPTIONED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INIT_PUSH_NOTIFICATION_SDK_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        INIT_PUSH_NOTIFICATION_SDK_FAILED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        PUSH_REGISTRATION_STARTED(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * A skipped registration is INTERMEDIATE, counted neither as success nor as failure.
         */
        PUSH_REGISTRATION_SKIPPED_FOR_NEW_USER(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        PUSH_REGISTRATION_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * Registration failure logs at INFO, whereas the SDK init failures above log at ERROR;
         * both are FAILED and VERY_IMPORTANT.
         */
        PUSH_REGISTRATION_FAILED(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * The unregister group's START, SUCCESSFUL and FAILED constants are all GOOD_TO_HAVE, so a
         * cut at IMPORTANT drops the whole group, failure included.
         */
        PUSH_UNREGISTER_PERSISTED_USER(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        PUSH_UNREGISTER_PERSISTED_USER_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        PUSH_UNREGISTER_PERSISTED_USER_FAILED(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        //DialogFactory
        POST_STARTUP_SIGN_IN_BAIL_OUT_DIALOG_SHOWN(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        POST_STARTUP_GET_USER_DATA_ERROR_DIALOG_SHOWN(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),

        //CaaSConfigLoader
        FETCH_CAAS_CONFIG_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Loaded is SUCCESSFUL. The two fetch failures and the four initialize failures after it
         * are each FAILED at ERROR and VERY_IMPORTANT.
         */
        FETCH_CAAS_CONFIG_LOADED(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        FETCH_CAAS_CONFIG_FAILED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_CAAS_CONFIG_EXCEPTIONED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * The four INITIALIZE_WITH_CAAS_CONFIG_FAILED_ constants share one tuple and differ only
         * by suffix. The later config block reuses the NULL, ILLEGAL and JSON_SYNTAX suffixes with
         * the same tuple.
         */
        INITIALIZE_WITH_CAAS_CONFIG_FAILED_NULL(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INITIALIZE_WITH_CAAS_CONFIG_FAILED_ILLEGAL(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INITIALIZE_WITH_CAAS_CONFIG_FAILED_JSON_SYNTAX(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INITIALIZE_WITH_CAAS_CONFIG_FAILED_CONFIG_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //CaaSConfigUtil
        LOAD_CONFIGURATIONS(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        LOAD_CONFIGURATIONS_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * The device ID steps run START, then INTERMEDIATE for GENERATED, then END for SUCCESS.
         * The success step is typed END, not SUCCESSFUL, so it does not appear in a SUCCESSFUL
         * selection.
         */
        FETCH_DEVICE_ID_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        FETCH_DEVICE_ID_GENERATED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        FETCH_DEVICE_ID_SUCCESS(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),

        //AnalyticsUtil
        INIT_ANALYTICS_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * REPEAT, sitting between the START and END of the analytics init span; all three are
         * VERY_IMPORTANT.
         */
        INIT_ANALYTICS_RESTART(false, LogLevel.INFO, Type.REPEAT, UseFullness.VERY_IMPORTANT),
        INIT_ANALYTICS_END(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * ERROR, FAILED and VERY_IMPORTANT, so it passes every level and rank threshold.
         */
        ANALYTICS_NOT_INITIALIZED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //Bootstrap
        CHECK_DL_MASTER_SWITCH(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        /**
         * Both housekeeping pairs here, preference cleanup and tracker init, are START and END at
         * GOOD_TO_HAVE, so they drop out together under any cut above the lowest rank.
         */
        CLEAN_SHARED_PREF_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        CLEAN_SHARED_PREF_END(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        INIT_TRACKERS_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        INIT_TRACKERS_END(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),

        //Startup states
        ENTER_BOOTSTRAP_FAILED_STATE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        BOOTSTRAP_FAILED_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.VERY_IMPORTANT),
        /**
         * Each ENTER_ state here, through the service error state, is END and is followed by a
         * _DIALOG_SHOWN constant typed AFTER_EFFECT. This follows the Type comment's meaning of an
         * effect of another event.
         */
        ENTER_FORCE_UPGRADE_OS_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        FORCE_UPGRADE_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.VERY_IMPORTANT),
        ENTER_FORCE_UPGRADE_TTU_APP_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        FORCE_UPGRADE_TTU_APP_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.VERY_IMPORTANT),
        ENTER_GOOGLE_PLAY_SERVICE_ERROR_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        GOOGLE_PLAY_SERVICE_ERROR_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.VERY_IMPORTANT),
        /**
         * These three state entries are START, unlike the END entries above that are each followed
         * by a dialog constant.
         */
        ENTER_LIFE_EVENTS_SELECTION_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        ENTER_PY_TAX_PREPARATION_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        ENTER_SKU_SELECTION_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * Typed FAILED rather than AFTER_EFFECT, unlike the other _DIALOG_SHOWN constants in this
         * block, so a Type filter puts it among failures.
         */
        SKU_PRICE_ERROR_DIALOG_SHOWN(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * START at VERY_IMPORTANT, the same tuple as the state entries just above.
         */
        START_FOR_FREE_PRESSED(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * END, closing the state sequence.
         */
        ENTER_STARTUP_END_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * Follows the same END state plus AFTER_EFFECT dialog pattern as the force upgrade states.
         */
        ENTER_UPGRADE_OS_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        UPGRADE_OS_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.VERY_IMPORTANT),
        /**
         * Entering the wait is END. An external event received while waiting is the INTERMEDIATE
         * constant after it.
         */
        ENTER_WAITING_FOR_BOOTSTRAP_TO_COMPLETE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        WAITING_FOR_BOOTSTRAP_TO_COMPLETE_EXTERNAL_EVENT(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        /**
         * END at INFO and VERY_IMPORTANT.
         */
        ENTER_WEB_FAILOVER_STATE(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * The three baseline state entries are START, matching the selection states above.
         */
        ENTER_BASELINE_SKU_SELECTION_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        ENTER_BASELINE_RETURNING_USER_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        ENTER_BASELINE_AUTH_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),

        //StartupStateManager Event Handlers
        EVENT_STATEMANAGER_NULL(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        /**
         * SUCCESSFUL at VERY_IMPORTANT.
         */
        EVENT_ACTION_ON_SIGN_UP_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * Delivered and opened are both IMPULSE, standalone events with no span.
         */
        EVENT_PUSH_NOTIFICATION_DELIVERED(false, LogLevel.INFO, Type.IMPULSE, UseFullness.VERY_IMPORTANT),
        EVENT_PUSH_NOTIFICATION_OPENED(false, LogLevel.INFO, Type.IMPULSE, UseFullness.VERY_IMPORTANT),

        //StartupStateManager BroadscastReceiver
        SIGN_IN_BROADSCAST_RECEIVED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        SIGN_UP_BROADSCAST_RECEIVED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        AUTH_BROADSCAST_RECEIVED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),

        // StartupStates.AbstractAuthState
        ABSTRACT_AUTH_STATE_EXTERNAL_EVENT(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        /**
         * Each activity launch is its own START at VERY_IMPORTANT.
         */
        ABSTRACT_AUTH_STATE_START_SIGN_IN_ACTIVITY(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        ABSTRACT_AUTH_STATE_START_SIGN_UP_ACTIVITY(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * UNEXPECTED at ERROR, the category the Type comment reserves for situations thought
         * impossible. CHECK_AUTHORIZATION_INVALID_STATE, AUTHORIZATION_CLIENT_IS_NULL and the two
         * version exceptions share this Type.
         */
        AUTH_CLIENT_NULL_HANDLE_ACCOUNT_RECOVERY(false, LogLevel.ERROR, Type.UNEXPECTED, UseFullness.VERY_IMPORTANT),

        // StartupStates.PostAuthState
        ENTER_POST_AUTH_STATE(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        // Auth
        AUTH_CLIENT_NOT_INITIALIZED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        /**
         * An expired refresh token is END, not FAILED.
         */
        REFRESH_TOKEN_EXPIRED(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * Named EXCEPTION_ yet logged at INFO as INTERMEDIATE, so it appears in neither ERROR nor
         * FAILED selections.
         */
        EXCEPTION_CHECK_PIN_OR_FINGERPRINT(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),

        // Utility class - DeviceDataCollector
        EXCEPTION_GET_VERSION_CODE(false, LogLevel.ERROR, Type.UNEXPECTED, UseFullness.VERY_IMPORTANT),
        EXCEPTION_GET_VERSION_NAME(false, LogLevel.ERROR, Type.UNEXPECTED, UseFullness.VERY_IMPORTANT),

        /* ------------------------------------------------ SessionManager ----------------------------------------- */
        //SessionManager
        CREATE_SESSION_MANAGER(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        INITIALIZE_SESSION_MANAGER(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        /**
         * Preload opens with START, and its success is END rather than SUCCESSFUL.
         */
        START_PRE_LOAD_TTO_SESSION(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        PRE_LOAD_TTO_SESSION_SUCCESSFUL(false, LogLevel.INFO, Type.END, UseFullness.VERY_IMPORTANT),
        /**
         * A thrown check is FAILED at ERROR, while an invalid state on the next constant is
         * UNEXPECTED at ERROR.
         */
        CHECK_AUTHORIZATION_COMPLETED_EXCEPTIONED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        CHECK_AUTHORIZATION_INVALID_STATE(false, LogLevel.ERROR, Type.UNEXPECTED, UseFullness.VERY_IMPORTANT),
        /**
         * ERROR and UNEXPECTED, whereas AUTH_CLIENT_NOT_INITIALIZED above is INFO and
         * INTERMEDIATE.
         */
        AUTHORIZATION_CLIENT_IS_NULL(false, LogLevel.ERROR, Type.UNEXPECTED, UseFullness.VERY_IMPORTANT),

        //SessionManager.SendAuthEventListener
        SEND_AUTH_EVENT_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        SEND_AUTH_EVENT_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        SEND_AUTH_EVENT_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SEND_AUTH_EVENT_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        //SessionManager.FetchMyTTDashBoardStateListener
        FETCH_MYTT_DASHBOARD_STATE_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        FETCH_MYTT_DASHBOARD_STATE_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        FETCH_MYTT_DASHBOARD_STATE_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_MYTT_DASHBOARD_STATE_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_MYTT_DASHBOARD_STATE_EMPTY_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_MYTT_DASHBOARD_STATE_UNEXPECTED_RESPONSE(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_MYTT_DASHBOARD_STATE_PARSE_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //SessionManager.SSOApi
        START_SSO_CALL(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        SSO_CALL_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SSO_CALL_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        SSO_CALL_END_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SSO_CALL_PARSING_JSON_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SSO_CALL_URI_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * ERROR and FAILED, the same tuple as the other exception constants in this block.
         */
        SSO_CALL_END_NO_CREATE_URL(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //SessionManager.SRS
        START_SRS_CALL(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        SRS_CALL_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SRS_CALL_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        SRS_CALL_END_UNSUPPORTED_ENCODING_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SRS_CALL_END_JSON_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SRS_CALL_END_TTU_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        SRS_CALL_END_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * Typed REPEAT and declared after the outcomes, so a retry is recorded separately from the
         * failure that precedes it.
         */
        RETRY_SRS_CALL(false, LogLevel.INFO, Type.REPEAT, UseFullness.VERY_IMPORTANT),

        //SessionManager.Create
        START_CREATE_CALL(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        CREATE_CALL_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * A redirect is REPEAT rather than an outcome, so a redirected call's first attempt and
         * its repeat are both recorded.
         */
        CREATE_CALL_REDIRECTED(false, LogLevel.INFO, Type.REPEAT, UseFullness.VERY_IMPORTANT),
        CREATE_CALL_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        CREATE_CALL_END_UNSUPPORTED_ENCODING_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        CREATE_CALL_END_JSON_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        CREATE_CALL_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //SessionManager.Allocate
        START_ALLOCATE_CALL(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        ALLOCATE_CALL_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        ALLOCATE_CALL_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        ALLOCATE_CALL_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //TTO config
        FETCH_TTO_CONFIG_START(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        FETCH_TTO_CONFIG_END_LOADED(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        FETCH_TTO_CONFIG_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * An empty response logs at ERROR, while network and generic errors below log at INFO; all
         * are FAILED.
         */
        FETCH_TTO_CONFIG_END_EMPTY_RESPONSE(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_TTO_CONFIG_END_NETWORK_ERROR(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        FETCH_TTO_CONFIG_END_GENERIC_ERROR(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * The three initialize failures repeat the NULL, ILLEGAL and JSON_SYNTAX suffixes used in
         * the earlier config block, with the same ERROR and FAILED tuple.
         */
        INITIALIZE_WITH_TTO_CONFIG_FAILED_NULL(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INITIALIZE_WITH_TTO_CONFIG_FAILED_ILLEGAL(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        INITIALIZE_WITH_TTO_CONFIG_FAILED_JSON_SYNTAX(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),

        //Session Manager.Submit
        START_SUBMIT_CALL(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CALL_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CALL_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        /**
         * VERY_IMPORTANT, so it survives a cut at the top rank that removes the rest of its group.
         */
        SUBMIT_CALL_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),

        /**
         * These two INTERMEDIATE, GOOD_TO_HAVE constants carry no group prefix.
         */
        PARSED_CONTENT(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        SCREEN_RENDERED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),

        //Session Manager.Migrate
        START_MIGRATE_CALL(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        MIGRATE_CALL_END_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        MIGRATE_CALL_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * MIGRATE_CALL_FAILED and the error response after it share INFO, FAILED and
         * VERY_IMPORTANT, so only name() distinguishes them.
         */
        MIGRATE_CALL_FAILED(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        MIGRATE_CALL_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * The three parse exceptions log at ERROR, unlike the INFO failures above.
         */
        MIGRATE_CALL_PARSING_JSON_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        MIGRATE_CALL_PARSING_UNSUPPORTED_ENCODING_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        MIGRATE_CALL_PARSING_TTU_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * REPEAT, declared after the outcomes as in the SRS block.
         */
        RETRY_MIGRATE_CALL(false, LogLevel.INFO, Type.REPEAT, UseFullness.VERY_IMPORTANT),

        //Sign out and end session
        SIGN_OUT_STARTED(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        SIGN_OUT_INPROGRESS(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        SIGN_OUT_COMPLETED(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * A sign out that completes while end session is in progress has its own SUCCESSFUL
         * constant, separate from SIGN_OUT_COMPLETED.
         */
        SIGN_OUT_WHILE_END_SESSION_INPROGRESS_COMPLETED(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        END_SESSION_STARTED(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        END_SESSION_INPROGRESS(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.VERY_IMPORTANT),
        END_SESSION_COMPLETED(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        /**
         * IMPULSE, a standalone event outside the sign out and end session spans.
         */
        SESSION_TIMED_OUT(false, LogLevel.INFO, Type.IMPULSE, UseFullness.VERY_IMPORTANT),

        //SessionManager.KeepAlive()
        MAKE_KEEP_ALIVE_REQUEST_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        /**
         * A session-timeout reply is END, neither success nor failure.
         */
        MAKE_KEEP_ALIVE_REQUEST_RETURNED_SESSION_TIMEOUT(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MAKE_KEEP_ALIVE_REQUEST_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        /**
         * ERROR and VERY_IMPORTANT, so it passes cuts that remove the rest of its group.
         */
        MAKE_KEEP_ALIVE_REQUEST_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        MAKE_KEEP_ALIVE_REQUEST_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        MAKE_KEEP_ALIVE_REQUEST_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        /* ----------------------------------------------------- IAB ------------------------------------- */
        IN_APP_BILLING_CREATE_MANAGER(false, LogLevel.INFO, Type.START, UseFullness.IMPORTANT),
        IN_APP_BILLING_INITIALIZE_BILLING(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),

        /**
         * The next three form START, FAILED at ERROR, and SUCCESSFUL, all IMPORTANT.
         */
        GOOGLE_IN_APP_BILLING_INITIALIZE_BILLING(false, LogLevel.INFO, Type.START, UseFullness.IMPORTANT),
        GOOGLE_IN_APP_BILLING_INITIALIZE_BILLING_FAILED(false, LogLevel.ERROR, Type.FAILED, UseFullness.IMPORTANT),
        GOOGLE_IN_APP_BILLING_INITIALIZE_BILLING_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.IMPORTANT),

        /**
         * Updating the cart model is START; an empty JSON is UNEXPECTED at ERROR.
         */
        IN_APP_BILLING_UPDATE_CART_MODEL(false, LogLevel.INFO, Type.START, UseFullness.IMPORTANT),
        IN_APP_BILLING_UPDATE_CART_MODEL_EMPTY_JSON(false, LogLevel.ERROR, Type.UNEXPECTED, UseFullness.IMPORTANT),

        /**
         * Order info opens as START. The steps after it are INTERMEDIATE yet mix INFO, WARN and
         * ERROR, so severity lives only in the level here.
         */
        IN_APP_BILLING_GET_ORDER_INFO(false, LogLevel.INFO, Type.START, UseFullness.IMPORTANT),
        IN_APP_BILLING_PREPARE_SKU_LIST_TO_QUERY_INVENTORY(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_GET_PRICES_FROM_STORE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_GET_DEFAULT_SKU_PRICES_FROM_STORE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * ERROR yet INTERMEDIATE, so a Type filter for FAILED misses it while a level filter for
         * ERROR catches it.
         */
        IN_APP_BILLING_GET_PRICES_FROM_STORE_RETURNED_NULL(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * Logs at WARN while staying INTERMEDIATE.
         */
        IN_APP_BILLING_GET_PRICES_FROM_STORE_ITEM_NOT_FOUND(false, LogLevel.WARN, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_UPDATE_FREE_PRODUCT_CACHE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_UPDATE_CART_PRICE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_UPDATE_CART_PRICE_SKU(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        /**
         * Another ERROR-level INTERMEDIATE step, like the null-price and exception constants in
         * this run.
         */
        IN_APP_BILLING_PLAY_STORE_PRICE_FETCH_ERROR(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_USE_CAAS_PRICES(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_THROW_IAB_EXCEPTION(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_USE_PLAY_STORE_PRICES(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),

        /**
         * Purchase opens as START, and the purchase outcomes below are VERY_IMPORTANT. A no-items
         * case is UNEXPECTED at INFO, success is SUCCESSFUL, and the failed and errored cases are
         * FAILED at ERROR.
         */
        IN_APP_BILLING_PURCHASE_ITEMS(false, LogLevel.INFO, Type.START, UseFullness.VERY_IMPORTANT),
        /**
         * UNEXPECTED yet logged at INFO, so it does not surface under an ERROR filter.
         */
        IN_APP_BILLING_NO_ITEMS_TO_BE_PURCHASED(false, LogLevel.INFO, Type.UNEXPECTED, UseFullness.VERY_IMPORTANT),
        IN_APP_BILLING_PURCHASE_ITEM_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.VERY_IMPORTANT),
        IN_APP_BILLING_PURCHASE_ITEM_FAILED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        IN_APP_BILLING_PURCHASE_ITEM_ERRORED(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT),
        /**
         * Response handling ranks IMPORTANT, one step below the purchase outcomes above.
         */
        IN_APP_BILLING_HANDLE_PURCHASE_RESPONSE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),
        IN_APP_BILLING_HANDLE_PURCHASE_RESPONSE_SUCCESS(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.IMPORTANT),

        /**
         * FAILED at ERROR and IMPORTANT.
         */
        IN_APP_BILLING_UNSUPPORTED_ENCODING_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.IMPORTANT),
        IN_APP_BILLING_RE_FETCH_GOOGLE_PRICE_FROM_SERVER(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.IMPORTANT),

        /* ----------------------------------------------------- IAB ends ------------------------------------- */

        IMAGE_CAPTURE_MODULE(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_DISPLAY_CAMERA_CAPTURE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_ON_IMAGE_CAPTURE_DONE(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * FAILED at ERROR, the only non-INFO level in its group.
         */
        IMAGE_CAPTURE_MODULE_ON_IMAGE_CAPTURE_INITIALIZATION_FAILURE(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_ON_IMAGE_CAPTURE_CANCEL(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_DISPLAY_CAMERA_PREVIEW(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_ON_IMAGE_PIC_RE_TAKE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_ON_IMAGE_PREVIEW_DONE(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * A second START in the middle of the group, opening the OCR task as its own span.
         */
        IMAGE_CAPTURE_MODULE_START_DOC_OCR_TASK(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        IMAGE_CAPTURE_MODULE_ON_IMAGE_PREVIEW_CANCEL(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),

        /**
         * The bare name is INIT, followed by START, END, IN_PROGRESS and SUCCESSFUL; the submit
         * job and partner URL groups repeat this INIT then START then END shape.
         */
        PDF_DOWNLOADER_DOWNLOAD_PDF(false, LogLevel.INFO, Type.INIT, UseFullness.GOOD_TO_HAVE),
        PDF_DOWNLOADER_DOWNLOAD_PDF_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        PDF_DOWNLOADER_DOWNLOAD_PDF_END(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * IN_PROGRESS, logged between START and completion.
         */
        PDF_DOWNLOADER_DOWNLOAD_PDF_IN_PROGRESS(false, LogLevel.INFO, Type.IN_PROGRESS, UseFullness.GOOD_TO_HAVE),
        PDF_DOWNLOADER_DOWNLOAD_PDF_ON_COMPLETE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        /**
         * Handling the downloaded file opens its own START span.
         */
        PDF_DOWNLOADER_DOWNLOAD_PDF_HANDLE_DOWNLOADED_FILE(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        /**
         * The three download failures are FAILED at ERROR and GOOD_TO_HAVE.
         */
        PDF_DOWNLOADER_DOWNLOAD_PDF_UNSUPPORTED_ENCODING_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        PDF_DOWNLOADER_DOWNLOAD_PDF_NETWORK_ERROR(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        PDF_DOWNLOADER_DOWNLOAD_PDF_OTHER_ERROR(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        // Redirect to Device Browser
        REDIRECT_TO_BROWSER(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        REDIRECT_TO_BROWSER_FAILED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),

        //Mailer
        REDIRECT_TO_EMAIL(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        REDIRECT_TO_EMAIL_FAILED(false, LogLevel.ERROR, Type.END, UseFullness.GOOD_TO_HAVE),
        REDIRECT_TO_EMAIL_FAILED_NO_EMAIL_APP(false, LogLevel.ERROR, Type.END, UseFullness.GOOD_TO_HAVE),

        //App Metrics
        APP_CHANGE_ORIENTATION(false, LogLevel.INFO, Type.IMPULSE, UseFullness.GOOD_TO_HAVE),
        
        //Mojo Screen
        MOJO_PLAYER_FNF_REDIRECT(false, LogLevel.INFO, Type.IMPULSE, UseFullness.GOOD_TO_HAVE),
        /**
         * Both topic jumps are IMPULSE at GOOD_TO_HAVE.
         */
        NAV_BAR_JUMP_TOPIC_FNF(false, LogLevel.INFO, Type.IMPULSE, UseFullness.GOOD_TO_HAVE),
        NAV_BAR_JUMP_TOPIC(false, LogLevel.INFO, Type.IMPULSE, UseFullness.GOOD_TO_HAVE),
        /**
         * A web view error here is INFO and INTERMEDIATE.
         */
        MOJO_SCREEN_ON_WEB_VIEW_ERROR(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),

        //SubmitJobService
        SUBMIT_JOB_SERVICE(false, LogLevel.INFO, Type.INIT, UseFullness.GOOD_TO_HAVE),
        SUBMIT_JOB_SERVICE_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        SUBMIT_JOB_SERVICE_END(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        SUBMIT_JOB_SERVICE_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        SUBMIT_JOB_SERVICE_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SUBMIT_JOB_SERVICE_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        //SubmitConversationJobService
        SUBMIT_CONVO_JOB_SERVICE_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CONVO_JOB_SERVICE_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CONVO_JOB_SERVICE_UNSUPPORTED_ENCODING_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CONVO_JOB_SERVICE_JSON_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CONVO_JOB_SERVICE_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CONVO_JOB_SERVICE_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SUBMIT_CONVO_JOB_SERVICE_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        //PartnerCallerTaskController and PartnerUtilityController
        FETCH_PARTNER_URL(false, LogLevel.INFO, Type.INIT, UseFullness.GOOD_TO_HAVE),
        FETCH_PARTNER_URL_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        FETCH_PARTNER_URL_END(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        FETCH_PARTNER_URL_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        /**
         * FAILED at ERROR for null data.
         */
        FETCH_PARTNER_URL_NULL_DATA(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        FETCH_PARTNER_URL_JSON_SYNTAX_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        FETCH_PARTNER_URL_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        FETCH_PARTNER_URL_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        //SessionUpdatePollerJobService
        SESSION_UPDATE_POLLER_REQUEST_START(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        SESSION_UPDATE_POLLER_REQUEST_NO_NETWORK(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        SESSION_UPDATE_POLLER_RESPONSE_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        SESSION_UPDATE_POLLER_SUBMIT_ON_SAVE_COMPLETE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        SESSION_UPDATE_POLLER_REQUEST_ERROR_RESPONSE(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        /**
         * Only the parse exception in this group logs at ERROR.
         */
        SESSION_UPDATE_POLLER_RESPONSE_PARSE_EXCEPTION(false, LogLevel.ERROR, Type.FAILED, UseFullness.GOOD_TO_HAVE),

        //MyTT Screen
        MYTT_SCREEN_CREATED(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_ON_WEB_VIEW_SSL_ERROR(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_ON_WEB_VIEW_ERROR(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_TTU_PDF(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_PDF(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_SHARE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_AUTH_COMPLETE(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        /**
         * The redirect run from here is END at INFO, each a separate constant distinguished only
         * by name.
         */
        MYTT_SCREEN_REDIRECT_START_TTO(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_START_FOR_DELEGATED_USER(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_ADD_STATE(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_FFA_USER(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_SIGNOUT(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_APP_SETTINGS(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_APP_STORE_REVIEW(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_FIX_REJECTED(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_AMEND(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_SHAREY(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_LAUNCH_APP(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * NOT_FILTERED amid typed neighbours, so it does not fall in any of the typed categories.
         */
        MYTT_SCREEN_EZE_EXTENSION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_ON_ERROR_REDIRECT_DIALOG_SHOWN(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_ON_ERROR_REDIRECT_TAKEN_TO_TTU_SCREEN(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        /**
         * IMPULSE for missing cookies.
         */
        MYTT_SCREEN_REQUIRED_COOKIES_NOT_FOUND(false, LogLevel.INFO, Type.IMPULSE, UseFullness.GOOD_TO_HAVE),
        /**
         * ERROR and END, as is the invalid auth header sign out after it.
         */
        MYTT_SCREEN_EXCEPTION_ON_LOAD_URL(false, LogLevel.ERROR, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_SIGNOUT_INVALID_AUTH_HEADER(false, LogLevel.ERROR, Type.END, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_SCREEN_LOADING_TIMER_TIMEOUT(false, LogLevel.INFO, Type.IMPULSE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_APP_PROCESS_KILLED_ERROR(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        /**
         * The pricing and cookie problems in this run are ERROR yet INTERMEDIATE.
         */
        MYTT_SCREEN_NULL_SKU_PRICING_MAP(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_IAB_PRICE_FETCH_ERROR(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_PRICE_BASE_64_ENCODING_ERROR(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_IVID_COOKIE_NOT_FOUND(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_IVID_COOKIE_EXCEPTION(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        /**
         * The product ID steps stay INFO and INTERMEDIATE even for the exception cases.
         */
        MYTT_SCREEN_PRODUCT_ID(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_PRODUCT_ID_NOT_FOUND(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_PRODUCT_ID_NULL(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_PRODUCT_ID_COOKIE_EXCEPTION(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_PRODUCT_ID_COOKIE_NUMBER_FORMAT_EXCEPTION(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_IAB_PRICE_FETCH_SUCCESS(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),

        //NativeSkuSelectionActivity
        NATIVE_SKU_SCREEN_IAB_PRICE_FETCH_SUCCESS(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        NATIVE_SKU_SCREEN_IAB_PRICE_FETCH_ERROR(false, LogLevel.ERROR, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),


        /**
         * START; every check-session constant after it is NOT_FILTERED.
         */
        TTU_INTERVIEW_SCREEN_CREATED(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        CHECK_CONVO_SESSION_STATUS_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * Each API_HELPER block from here has a bare name, _START, _END and outcome constants, all
         * NOT_FILTERED at INFO and GOOD_TO_HAVE. Their tuples are identical, so start, end and
         * error are told apart only by name.
         */
        EXTOLE_API_HELPER_FETCH_TOKEN(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_NO_ACCESS_TOKEN(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_TOKEN_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * Same all-NOT_FILTERED shape as the token block above.
         */
        EXTOLE_API_HELPER_UPDATE_PROFILE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_NOT_SUCCESS_STATUS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * Same shape again, including a NOT_SUCCESS-free outcome set of success, JSON exception,
         * no network and error response.
         */
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_UPDATE_PROFILE_CID_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * This block has two extra middle steps for creating and receiving the share link, still
         * all NOT_FILTERED.
         */
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_CREATE_SHARE_LINK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_GOT_SHARE_LINK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_CREATE_SHARE_LINK_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * Includes a null polling ID outcome, logged at INFO like the rest.
         */
        EXTOLE_API_HELPER_CREATE_SHARE_LINK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_NULL_POLLING_ID(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_CREATE_SHARE_LINK_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * Polling outcomes split into success, pending and fail status constants, all at the same
         * tuple.
         */
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_STATUS_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_STATUS_PENDING(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_STATUS_FAIL(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_NULL_SHAREABLE_ID(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_POLL_FOR_SHARE_LINK_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * The last API_HELPER block, same tuple throughout.
         */
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID_END(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID_SUCCESS_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID_NO_NETWORK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EXTOLE_API_HELPER_FETCH_SHARE_LINK_FOR_SHAREABLE_ID_ERROR_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * Each marketing send-event block has START, PARSING_SUCCESS and JSON_EXCEPTION, all
         * NOT_FILTERED at INFO; even the exception is INFO.
         */
        KOCHAVA_MARKETING_SEND_NEW_ACCOUNT_CREATION_EVENT_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_NEW_ACCOUNT_CREATION_EVENT_PARSING_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_NEW_ACCOUNT_CREATION_EVENT_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        KOCHAVA_MARKETING_SEND_EXISTING_USER_LOGIN_EVENT_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_EXISTING_USER_LOGIN_EVENT_PARSING_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_EXISTING_USER_LOGIN_EVENT_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        KOCHAVA_MARKETING_SEND_RE_LOGIN_EVENT_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_RE_LOGIN_EVENT_PARSING_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_RE_LOGIN_EVENT_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        KOCHAVA_MARKETING_SEND_COMPLETE_EVENT_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_COMPLETE_EVENT_PARSING_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_COMPLETE_EVENT_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        KOCHAVA_MARKETING_SEND_RT_COMPLETE_EVENT_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_RT_COMPLETE_EVENT_PARSING_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        KOCHAVA_MARKETING_SEND_RT_COMPLETE_EVENT_JSON_EXCEPTION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),


        /**
         * Every DL A/B test constant is NOT_FILTERED at INFO and GOOD_TO_HAVE, including the
         * exception and error outcomes.
         */
        FETCH_DL_ABTEST_START(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_END_EXCEPTIONED(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_END_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_END_UNEXPECTED_BUCKET(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_END_UNEXPECTED_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_END_EMPTY_RESPONSE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_END_IGNORED(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_NOT_FETCHED_YET_IS_ENABLED(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        FETCH_DL_ABTEST_ERROR(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        
        /**
         * The redirect constants from here through TTO_DOWN_LEVEL_CHECK are NOT_FILTERED at INFO.
         */
        MOJO_MYTT_REDIRECT(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_HANDLE_EXTERNAL_LINK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        MYTT_ACCOUNT_SETTINGS_REDIRECT(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        MYTT_SCREEN_REDIRECT_GENERIC_URL(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        MOJO_PLAYER_ENDMOJO(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        MOJO_PLAYER_EZE_EXTENSION(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        IUS_ACCOUNT_SETTINGS_REDIRECT(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        MOJO_REDIRECT_TO_MYTT_POSTFILE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        MOJO_REDIRECT_TO_MYTT_NORMAL(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        TTO_DOWN_LEVEL_CHECK(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * The state ID scan flow constants are NOT_FILTERED.
         */
        STATE_ID_SCAN_PROMPT_STATE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        START_STATE_ID_SCAN(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        SKIP_STATE_ID_SCAN(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        BACK_FROM_STATE_ID_SCAN(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        STATE_ID_SCAN_SUMMARY_STATE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        EVENT_CONTINUE_FROM_STATE_ID_SCAN_SUMMARY(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        EVENT_BACK_FROM_STATE_ID_SCAN_SUMMARY(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        EVENT_NAME_DELETED_IN_STATE_ID_SCAN_SUMMARY(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EVENT_BIRTHDATE_DELETED_IN_STATE_ID_SCAN_SUMMARY(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        EVENT_ADDRESS_DELETED_IN_STATE_ID_SCAN_SUMMARY(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        /**
         * Logs at ERROR while staying NOT_FILTERED.
         */
        EVENT_USER_DATA_NULL_STATE_ID_SCAN_SUMMARY(false, LogLevel.ERROR, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * A typed lifecycle for the scan: INIT on entering, START, INTERMEDIATE for the permission
         * request, then SUCCESSFUL, FAILED or END outcomes.
         */
        STATE_ID_SCAN_STATE_ENTERED(false, LogLevel.INFO, Type.INIT, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_STARTED(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_PERMISSION_REQUESTED(false, LogLevel.INFO, Type.INTERMEDIATE, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_EXCEPTIONED(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_PERMISSION_DENIED(false, LogLevel.INFO, Type.END, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_SUCCESSFUL(false, LogLevel.INFO, Type.SUCCESSFUL, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_FAILED(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_TIMED_OUT(false, LogLevel.INFO, Type.FAILED, UseFullness.GOOD_TO_HAVE),
        /**
         * The two dialog constants are AFTER_EFFECT, matching the startup state dialogs.
         */
        STATE_ID_SCAN_FAILED_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.GOOD_TO_HAVE),
        STATE_ID_SCAN_PERMISSION_NEEDED_DIALOG_SHOWN(false, LogLevel.INFO, Type.AFTER_EFFECT, UseFullness.GOOD_TO_HAVE),
        /**
         * Save failure and cancellation both log at ERROR yet are NOT_FILTERED.
         */
        STATE_ID_AND_LIFE_EVENTS_DATA_SAVE_FAILED(false, LogLevel.ERROR, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        STATE_ID_AND_LIFE_EVENTS_DATA_SAVE_CANCELLED(false, LogLevel.ERROR, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * NOT_FILTERED at INFO.
         */
        NEW_PON_WITHOUT_SOURCE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),

        /**
         * The homepage opens as START; the upload constants after it are NOT_FILTERED.
         */
        TT_LIVE_HOMEPAGE(false, LogLevel.INFO, Type.START, UseFullness.GOOD_TO_HAVE),
        TT_LIVE_DOC_UPLOAD(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        TT_LIVE_DOC_UPLOAD_FAILURE(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        TT_LIVE_DOC_UPLOAD_SUCCESS(false, LogLevel.INFO, Type.NOT_FILTERED, UseFullness.GOOD_TO_HAVE),
        /**
         * The last constant, ending in the semicolon that closes the list. Unlike its NOT_FILTERED
         * neighbours, it is FAILED at ERROR and VERY_IMPORTANT.
         */
        TT_LIVE_DOC_UPLOAD_CALLBACK_EMPTY(false, LogLevel.ERROR, Type.FAILED, UseFullness.VERY_IMPORTANT);

        /**
         * Ordinals follow this order, from INIT at 0 to NOT_FILTERED at 11. compareTo therefore
         * ranks categories by position only, not by any meaning.
         */
        public enum Type {
            INIT,
            START,
            IN_PROGRESS,
            SUCCESSFUL,
            FAILED,
            END,
            REPEAT,
            IMPULSE,    // for events that just happen once and do not relate to (not dependent on) other events
            INTERMEDIATE,   // for events that intermediate between other such events
            AFTER_EFFECT,   // for events which are effect of other such events; e.g. user interaction or box opened
            UNEXPECTED,  // when you think something should never happen also put that here with a UNEXPECTED_{etc}
            /**
             * Used by the API_HELPER, marketing, A/B test, convo status and state ID scan summary
             * constants, among others, instead of a specific category.
             */
            NOT_FILTERED
        }

        /**
         * Ordinal rises with rank: GOOD_TO_HAVE 0, IMPORTANT 1, VERY_IMPORTANT 2. For example,
         * u.compareTo(IMPORTANT) >= 0 keeps IMPORTANT and VERY_IMPORTANT and drops GOOD_TO_HAVE.
         */
        public enum UseFullness {
            GOOD_TO_HAVE,
            IMPORTANT,
            VERY_IMPORTANT
        }

        /**
         * Ordinal falls as severity falls: ERROR 0, WARN 1, INFO 2, OTHER 3, the opposite
         * direction to UseFullness. ERROR.compareTo(INFO) is -2, so a severity cut keeps levels
         * whose compareTo against the threshold is zero or below.
         */
        public enum LogLevel {
            ERROR,
            WARN,
            INFO,
            OTHER
        }

        /**
         * The four fields are set only in the constructor and no method in this enum assigns them,
         * so a constant's tuple never changes after class initialization.
         */
        private boolean mLogImmediately;
        private LogLevel mLogLevel;
        private Type mType;
        private UseFullness mUseFullness;

        /**
         * Enum constructors are implicitly private, so only the constant declarations above can
         * call this. Each argument is stored unchanged, with no null check.
         */
        StartUpEventType(boolean logImmediately, LogLevel logLevel, Type type, UseFullness useFullness) {
            mLogImmediately = logImmediately;
            mLogLevel = logLevel;
            mType = type;
            mUseFullness = useFullness;
        }

        /**
         * Returns the flag exactly as declared; every constant in this enum passes false.
         */
        public boolean ismLogImmediately() {
            return mLogImmediately;
        }

        /**
         * Returns the declared level unchanged; it is not derived from the Type.
         */
        public LogLevel getLogLevel() {
            return mLogLevel;
        }

        /**
         * Returns the field mType, so the getter name differs from the enum name Type.
         */
        public Type getLogType() {
            return mType;
        }

        /**
         * Returns the declared rank; compare with compareTo against a UseFullness value to apply a
         * threshold.
         */
        public UseFullness getUseFullness() {
            return mUseFullness;
        }
    }

}
