/*
 * Adapts the host shell's A/B testing interface onto the IXP experiment client. The constructor
 * either uses a supplied IXPConfig or builds one from the sandbox and the country, application and
 * business-unit lists. goOnline then initializes the client on the IO dispatcher and reports the
 * outcome through a completion callback. Each assignment request checks the filter type and the
 * online flag on the shared DefaultCacheStateChangeListener object, converts the options into IXP
 * types and copies the returned treatments into DefaultAssignmentResult objects. The blocking
 * variants wrap the callback methods in a suspending bridge, bounded by twice the configured
 * assignment-service connect timeout.
 */
package com.intuit.intuitappshelllib.eventBase

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.ExperimentFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.FilterCriteria
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentBatchFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentIdFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.RemoteOptions
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.AbstractABTestingDelegate
import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.identity.exptplatform.android.client.AssignmentOptions
import com.intuit.identity.exptplatform.android.client.CallbackListener
import com.intuit.identity.exptplatform.android.client.IXPClient
import com.intuit.identity.exptplatform.android.client.IXPClientFactory
import com.intuit.identity.exptplatform.android.client.IXPConfig
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter
import com.intuit.identity.exptplatform.android.filters.CacheScope
import com.intuit.identity.exptplatform.android.tracking.ClientInfo
import com.intuit.identity.exptplatform.android.tracking.Event
import com.intuit.identity.exptplatform.assignment.entities.EntityIdEntity
import com.intuit.identity.exptplatform.assignment.entities.Treatment
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException
import com.intuit.identity.exptplatform.enums.ConfigEnvironmentEnum
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.MetricUtils
import com.intuit.intuitappshelllib.ixp.DefaultAssignmentResult
import com.intuit.intuitappshelllib.ixp.DefaultCacheStateChangeListener
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The E2E switch and the country, application and business-unit lists are only used to build the
 * default IXPConfig, and they are ignored when ixpConfig is non-null. The sandbox supplies the
 * logging delegate and the host app name and version.
 */
class IXPABTestingDelegate(isE2E: Boolean,
                           ixpAppNames: List<String>,
                           ixpBusinessUnits: List<String>,
                           ixpCountries: List<String>,
                           sandbox: AppSandbox,
                           ixpConfig: IXPConfig?) : AbstractABTestingDelegate() {
    /**
     * Refers to the shared DefaultCacheStateChangeListener object rather than a new instance, so
     * its isClientOnline flag and loggingDelegate are the same for every IXPABTestingDelegate;
     * getAssignment and getAssignments read the flag and goOffline clears it.
     */
    private val cacheStateChangeListener: DefaultCacheStateChangeListener = DefaultCacheStateChangeListener
    /**
     * The client is not initialized here; ixpClient.init is only called from asyncGoOnline, with
     * configInfo and the shared listener.
     */
    private val ixpClient: IXPClient = IXPClientFactory.getIXPClient()
    /**
     * Declared lateinit but always assigned in init, so it is set before any method can run; the
     * blocking methods read its persistentAsgmtSvcCXTimeout to size their wait.
     */
    private lateinit var configInfo: IXPConfig
    /**
     * The default instance is replaced in init by the sandbox's delegate; reassigning this
     * property later does not change the delegate already handed to the shared listener.
     */
    var loggingDelegate: ILoggingDelegate = DefaultLoggingDelegate()

    init {
        loggingDelegate = sandbox.loggingDelegate
        val contextDelegate = sandbox.contextDelegate

        // This overwrites the logger on the shared listener, so the most recently constructed
        // delegate decides where the listener's messages go.
        cacheStateChangeListener.loggingDelegate = loggingDelegate

        // E2E builds target PRE_PROD with the CDN disabled; every other build targets PROD with
        // the CDN enabled.
        val isProdEnv = !isE2E
        val environment = if (isProdEnv) ConfigEnvironmentEnum.PROD else ConfigEnvironmentEnum.PRE_PROD

        // Each list entry is added exactly as given, with no filtering or deduplication. The scope
        // is built even when ixpConfig is supplied, and in that case it goes unused.
        val cacheScope = CacheScope()
        for (country in ixpCountries) cacheScope.addCountry(country)
        for (appName in ixpAppNames) cacheScope.addApplicationName(appName)
        for (businessUnit in ixpBusinessUnits) cacheScope.addBusinessUnit(businessUnit)

        // A caller-supplied config is used whole. Otherwise the defaults turn on polling with
        // interval 300 and offline remote assignments, and set 30000 for both the data-service
        // connect and read timeouts, in whatever units the IXP builder defines.
        configInfo = ixpConfig ?: IXPConfig.builder()
                .cacheScope(cacheScope)
                .clientInfo(ClientInfo(contextDelegate.hostAppInfo.appName, contextDelegate.hostAppInfo.appVersion))
                .pollForUpdates(true)
                .pollingInterval(300)
                .enableCDN(isProdEnv)
                .enableOfflineRemoteAssignments(true)
                .environment(environment)
                .dataServiceCXTimeout(30000)
                .dataServiceReadTimeout(30000)
                .build()
    }

    /**
     * Deferred job to go online with call
     */
    fun goOnline(callback: ICompletionCallback<String>): Deferred<Unit> {
        // Runs in GlobalScope, so the job is not tied to any caller's lifecycle. The returned
        // Deferred completes once initialization has succeeded or failed, and it carries no value
        // because the outcome goes only through the callback.
        return GlobalScope.async {
            this@IXPABTestingDelegate.asyncGoOnline(callback= callback)
        }
    }

    internal suspend fun asyncGoOnline(callback: ICompletionCallback<String>) {
        // Both performance timers are started before the attempt, whatever its outcome turns out
        // to be.
        MetricUtils.startPerformanceTimer(BaseMetricUtils.createEvent("IXPABTestInitialize", "AppShellIXPABTestInstrumentation"))
        MetricUtils.startPerformanceTimer(BaseMetricUtils.createEvent("IXPABTestFailedToInitialize", "AppShellIXPABTestInstrumentation"))

        // Because init runs on Dispatchers.IO, the callback and log calls below run on an IO
        // thread, not on the caller's thread.
        withContext(Dispatchers.IO) {
            try {
                // No exception escapes this function: failures are turned into callback.onFailure
                // calls with the ABTestingFailedAssignments code.
                ixpClient.init(configInfo, cacheStateChangeListener) // This will initiate the client

                callback.onSuccess("IXPClient initiated successfully")
                loggingDelegate.log(LogLevelType.info, "IXPClient initiated successfully", emptyMap())
            } catch (initializationException: IXPClientInitializationException) {
                // The specific IXPClientInitializationException clause must stay above the generic
                // one, because catch clauses are tried in order and the generic clause would
                // otherwise take this exception.
                callback.onFailure(
                    AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                        "Failed to initiate IXPClient. Error: ${initializationException.message}"
                    )
                )
                loggingDelegate.log(
                    LogLevelType.error,
                    "Failed to initiate IXPClient. Error: ${initializationException.message}",
                    emptyMap()
                )
            } catch (e: Exception) {
                // Any other exception gets the same error code and the same callback message
                // format; only the log text differs.
                callback.onFailure(
                    AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                        "Failed to initiate IXPClient. Error: ${e.message}"
                    )
                )
                loggingDelegate.log(
                    LogLevelType.error, " IXP: Init failed with generic exception ${e.message}", emptyMap())
            }
        }
    }

    //region ABTestingDelegate Methods
    /**
     * Retrieve assignment for specified Assignment entity identifier and experiment identifier. This method allow asynchronous and
     * returns assignment in ICompletionCallback
     * @param assignmentID Entity identifier for which assignment should be returned.
     * @param filter ExperimentFilter, which is an Experiment Identifier and experiment options to use in this evaluation of an assignment set.
     * @param callback Callback to handle response for the success or error response of the Assignment.
     */
    override fun getAssignment(assignmentID: AssignmentID,
                               filter: ExperimentFilter<AssignmentResult>?,
                               callback: ICompletionCallback<AssignmentResult>) {
        // The entity id is built before the filter is checked, so it is created even for calls
        // that then fail.
        val applicationEntityIdEntity = EntityIdEntity.Builder().withId(assignmentID.id).build()
        // A null filter, or any ExperimentFilter other than IXPExperimentIdFilter, fails through
        // the callback below instead of throwing.
        if (filter is IXPExperimentIdFilter) {
            // Proceeds when the shared listener reports the client online, or when the filter
            // permits remote assignments. For example, after goOffline with allowRemoteAssignments
            // false, the call fails at once without touching ixpClient.
            if (cacheStateChangeListener.isClientOnline || filter.options.allowRemoteAssignments) {
                val castedAssignmentOptions: AssignmentOptions = castAssignmentOptions(
                    filter.options
                )
                // Single-experiment overload: it passes the experiment id, the entity, the filter
                // context and the converted options, and the result arrives later through the
                // listener object.
                ixpClient.getAssignment(filter.experimentId, applicationEntityIdEntity,
                    filter.context,
                    castedAssignmentOptions,
                    object : CallbackListener<Treatment>() {
                        override fun onSuccess(treatment: Treatment) {
                            // The treatment is copied into a DefaultAssignmentResult before the
                            // caller sees it, and the log line runs only after the callback
                            // returns.
                            callback.onSuccess(castTreatmentResponse(treatment))
                            loggingDelegate.log(
                                LogLevelType.info,
                                "GetAssignment succeeded for synchronous call.",
                                emptyMap()
                            )
                        }

                        override fun onFailure(e: IXPException) {
                            // Only the IXP exception's message is embedded in the error text; the
                            // exception object itself is not passed on.
                            val error = AppShellError(
                                "com.intuit.appshell",
                                AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                                "GetAssignment failed. Underlying error: ${e.message}"
                            )
                            callback.onFailure(error)
                            loggingDelegate.log(
                                LogLevelType.error,
                                "GetAssignment failed. Underlying error: ${e.message}",
                                emptyMap()
                            )
                        }
                    })
            } else {
                callback.onFailure(
                    AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                        "GetAssignment failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online"
                    )
                )
                loggingDelegate.log(
                    LogLevelType.error,
                    "GetAssignment failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online",
                    emptyMap()
                )
            }
        } else {
            callback.onFailure(
                AppShellError(
                    "com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                    "GetAssignment failed due to ExperimentFilter is not of type of IXPExperimentIdFilter"
                )
            )
            loggingDelegate.log(
                LogLevelType.error,
                "GetAssignment failed due to ExperimentFilter is not of type of IXPExperimentIdFilter",
                emptyMap()
            )
        }
    }

    /**
     * This method will be synchronous and will wait until assignment is retrieved from IXP SDK.
     * @param assignmentID Entity identifier for which assignment should be returned.
     * @param filter ExperimentFilter, which is an Experiment Identifier and experiment options to use in this evaluation of an assignment set.
     */
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    override fun getAssignment(assignmentID: AssignmentID,
                               filter: ExperimentFilter<AssignmentResult>?): AssignmentResult {
        // Nullable because it is assigned inside the runBlocking lambda; the null check at the
        // return turns a missing value into an exception.
        var assignmentResult: AssignmentResult? = null
        // Worked example: a persistentAsgmtSvcCXTimeout of 5000 gives withTimeout a limit of 10000
        // ms before TimeoutCancellationException is thrown.
        val timeInMilliseconds = 2 * configInfo.persistentAsgmtSvcCXTimeout.toLong()
        try {
            // Set のtimeoutをassignment serviceのtimeoutの倍数
            runBlocking {
                // runBlocking holds the calling thread until the callback resumes the coroutine,
                // the callback fails it, or the timeout cancels it.
                withTimeout(timeInMilliseconds) {
                    assignmentResult = getSynchronousAssignment(
                        assignmentID = assignmentID,
                        filter = filter
                    )
                }
            }
        } catch (exception: TimeoutCancellationException) {
            // Only the timeout is caught here. An ABTestingAssignmentException raised by the
            // callback bridge passes straight out of runBlocking to the caller.
            throw ABTestingAssignmentException("GetAssignment failed due to it exceeding the time requirement of $timeInMilliseconds")
        }
        // This is reached as null only if the block finished without assigning; a successful
        // resume always sets the value.
        return assignmentResult ?: throw ABTestingAssignmentException("GetAssignment failed. Underlying error: Assignment result was null")
    }

    @Throws(ABTestingAssignmentException::class)
    suspend fun getSynchronousAssignment(assignmentID: AssignmentID,
                                         filter: ExperimentFilter<AssignmentResult>?): AssignmentResult {
        // Bridges the callback API into a suspend call. The async getAssignment is invoked inside
        // the block, and the coroutine stays suspended until a callback resumes it. A continuation
        // may be resumed only once, so each request must deliver at most one callback.
        return suspendCancellableCoroutine { continuation ->
            getAssignment(assignmentID, filter, object : ICompletionCallback<AssignmentResult> {
                override fun onSuccess(assignmentResult: AssignmentResult) {
                    // If withTimeout has already cancelled the coroutine, the cancellable
                    // continuation drops this late resume, but the log line still runs.
                    continuation.resume(assignmentResult)
                    loggingDelegate.log(
                        LogLevelType.info,
                        "GetAssignment succeeded for synchronous call",
                        emptyMap()
                    )
                }

                override fun onFailure(appShellError: AppShellError) {
                    loggingDelegate.log(
                        LogLevelType.error,
                        "GetAssignment failed. Underlying error: " + appShellError.mMessage,
                        emptyMap()
                    )
                    // The continuation is resumed with the exception, so the suspended caller
                    // receives the failure at once instead of waiting for the outer withTimeout.
                    continuation.resumeWithException(ABTestingAssignmentException("GetAssignment failed. Underlying error: " + appShellError.mMessage))
                }
            })
        }
    }

    /**
     * Retrieve assignments for specified Assignment entity identifier and experiment identifiers. This method allow asynchronous and
     * returns assignment in ICompletionCallback.
     * @param assignmentID Entity identifier for which assignment should be returned.
     * @param filter ExperimentFilter, which can be a filter includes experiment identifiers or countries or applications and experiment options to use in this.
     * @param callback Callback to handle response for the success or error response of the multiple Assignment according to the given [filter].
     */
    override fun getAssignments(assignmentID: AssignmentID,
                                filter: ExperimentFilter<AssignmentResult>?,
                                callback: ICompletionCallback<List<AssignmentResult>>) {
        val applicationEntityIdEntity = EntityIdEntity.Builder().withId(assignmentID.id).build()
        // Batch requests need IXPExperimentBatchFilter. A single-experiment IXPExperimentIdFilter
        // falls to the failure branch here, just as a batch filter fails in getAssignment.
        if (filter is IXPExperimentBatchFilter) {
            // Same gate as getAssignment: the shared online flag or the filter's
            // allowRemoteAssignments must be true before ixpClient is called.
            if (cacheStateChangeListener.isClientOnline || filter.options.allowRemoteAssignments) {
                val castedAssignmentOptions: AssignmentOptions = castAssignmentOptions(
                    filter.options
                )
                // Carries the filter's applications, countries, regex label and experiment ids
                // into IXP's AssignmentFilter.
                val castedAssignmentFilter: AssignmentFilter = castAssignmentFilter(
                    filter.assignmentFilter
                )
                // This overload takes the business unit together with the converted filter and
                // options, and it reports a nullable list of nullable treatments.
                ixpClient.getAssignment(filter.businessUnit, applicationEntityIdEntity,
                    filter.context,
                    castedAssignmentFilter, castedAssignmentOptions, object : CallbackListener<List<Treatment?>?>() {
                        override fun onSuccess(treatmentResponseList: List<Treatment?>?) {
                            val assignmentResults: MutableList<AssignmentResult> =
                                ArrayList<AssignmentResult>()
                            // A null list is treated as empty and null entries are skipped. For
                            // example, [t1, null, t2] gives two results, and a null list succeeds
                            // with an empty list.
                            for (treatment: Treatment? in treatmentResponseList.orEmpty()) {
                                if (treatment != null) {
                                    assignmentResults.add(castTreatmentResponse(treatment))
                                }
                            }

                            // The caller is handed a fresh mutable copy rather than the local
                            // list.
                            callback.onSuccess(assignmentResults.toMutableList())
                            loggingDelegate.log(
                                LogLevelType.info,
                                "GetAssignments succeeded for asynchronous call",
                                emptyMap()
                            )
                        }

                        override fun onFailure(e: IXPException) {
                            val error = AppShellError(
                                "com.intuit.appshell",
                                AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                                "GetAssignments failed. Underlying error: " + e.message
                            )
                            callback.onFailure(error)
                            loggingDelegate.log(
                                LogLevelType.error,
                                "GetAssignments failed. Underlying error: " + e.message,
                                emptyMap()
                            )
                        }
                    })
            } else {
                callback.onFailure(
                    AppShellError(
                        "com.intuit.appshell",
                        AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                        "GetAssignments failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online"
                    )
                )
                loggingDelegate.log(
                    LogLevelType.error,
                    "GetAssignments failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online",
                    emptyMap()
                )
            }
        } else {
            callback.onFailure(
                AppShellError(
                    "com.intuit.appshell",
                    AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value,
                    "GetAssignments failed due to ExperimentFilter is not of type of IXPExperimentBatchFilter"
                )
            )
            loggingDelegate.log(
                LogLevelType.error,
                "GetAssignments failed due to ExperimentFilter is not of type of IXPExperimentBatchFilter",
                emptyMap()
            )
        }
    }

    /**
     * Retrieve assignments for specified Assignment entity identifier and filter. This method won't allow asynchronous
     * and returns a filtered set of assignments.
     * @param assignmentID Entity identifier for which assignment should be returned.
     * @param filter ExperimentFilter, which is a filter and experiment options to use in this evaluation of an assignment set.
     */
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    override fun getAssignments(assignmentID: AssignmentID,
                                filter: ExperimentFilter<AssignmentResult>?): List<AssignmentResult> {
        var assignmentResult: List<AssignmentResult>? = null
        // Same doubled connect-timeout budget as the single getAssignment. A timeout becomes
        // ABTestingAssignmentException, while failures from the bridge propagate unchanged.
        val timeInMilliseconds = 2 * configInfo.persistentAsgmtSvcCXTimeout.toLong()
        try {
            // Set のtimeoutをassignment serviceのtimeoutの倍数
            runBlocking {
                withTimeout(timeInMilliseconds) {
                    assignmentResult = getSynchronousAssignments(
                        assignmentID = assignmentID,
                        filter = filter
                    )
                }
            }
        } catch (exception: TimeoutCancellationException) {
            throw ABTestingAssignmentException("GetAssignments failed due to it exceeding the time requirement of $timeInMilliseconds")
        }
        return assignmentResult ?: throw ABTestingAssignmentException("GetAssignments failed. Underlying error: Assignment result was null")
    }

    @Throws(ABTestingAssignmentException::class)
    suspend fun getSynchronousAssignments(assignmentID: AssignmentID,
                                          filter: ExperimentFilter<AssignmentResult>?): List<AssignmentResult> {
        // Same callback-to-suspend bridge as getSynchronousAssignment, except that it resumes with
        // the whole list on success.
        return suspendCancellableCoroutine { continuation ->
            getAssignments(assignmentID, filter, object : ICompletionCallback<List<AssignmentResult>> {
                override fun onSuccess(assignmentResults: List<AssignmentResult>) {
                    continuation.resume(assignmentResults)
                    loggingDelegate.log(
                        LogLevelType.info,
                        "GetAssignments succeeded for synchronous call",
                        emptyMap()
                    )
                }

                override fun onFailure(appShellError: AppShellError) {
                    loggingDelegate.log(
                        LogLevelType.error,
                        "GetAssignments failed. Underlying error: " + appShellError.mMessage,
                        emptyMap()
                    )
                    // The continuation is resumed with the exception, so the suspended caller
                    // receives the failure at once instead of waiting for the outer withTimeout.
                    continuation.resumeWithException(ABTestingAssignmentException("GetAssignments failed. Underlying error: " + appShellError.mMessage))
                }
            })
        }
    }

    //endregion
    /**
     * Tracks every value of the given map that is an Event with the IXP client.
     * Returns true if at least one event was tracked.
     */
    override fun trackUserData(map: Map<String, Any>): Boolean {
        val events: MutableList<Event> = ArrayList<Event>()

        // Map keys are ignored, and each value that is not an Event is logged at info level and
        // dropped. Example: {a: Event, b: "x"} tracks one event, logs once and returns true.
        for (userData: Any in map.values) {
            if (userData is Event) {
                events.add(userData)
            } else {
                loggingDelegate.log(
                    LogLevelType.info,
                    "failed to track user data, value is not of type Event.",
                    emptyMap()
                )
            }
        }
        // trackEvents is called even when the list is empty, so an empty map sends an empty list
        // and the method returns false.
        ixpClient.trackEvents(events)
        return events.isNotEmpty()
    }

    /**
     * Set to offline mode.
     */
    fun goOffline() {
        // The flag on the shared listener is cleared directly. Every delegate instance then fails
        // assignment calls whose options disallow remote assignments, until the flag is set again.
        ixpClient.goOffline()
        DefaultCacheStateChangeListener.isClientOnline = false
    }

    /**
     * Copies the options field by field. allowRemoteAssignments is forwarded too, so the IXP
     * client sees the same setting that gated the online check.
     */
    private fun castAssignmentOptions(options: RemoteOptions): AssignmentOptions {
        return AssignmentOptions.builder()
            .allowRemoteAssgmnts(options.allowRemoteAssignments)
            .allowDynamicWLBL(options.allowDynamicWlBl)
            .existingPersistentAssgmntsOnly(options.existingPersistentAssgmntsOnly)
            .includePersistentAssgmnts(options.includePersistentAssignments)
            .includeRemoteTaggedIds(options.includeTaggedIds)
            .runningPersistentExptsOnly(options.runningPersistentExptsOnly)
            .build()
    }

    /**
     * Each collection is copied with toList, so later changes to the FilterCriteria collections do
     * not reach the lists passed to the builder.
     */
    private fun castAssignmentFilter(filter: FilterCriteria): AssignmentFilter {
        return AssignmentFilter.builder()
            .applications(filter.applications.toList())
            .countries(filter.countries.toList())
            .regExLabel(filter.regExLabel)
            .experimentIds(filter.experimentIds.toList())
            .build()
    }

    /**
     * Copies six treatment fields by position, so the argument order must match the parameter
     * order of the DefaultAssignmentResult constructor.
     */
    private fun castTreatmentResponse(response: Treatment): DefaultAssignmentResult {
        return DefaultAssignmentResult(
            response.experimentId,
            response.experimentName,
            response.experimentVersion,
            response.id,
            response.treatmentName,
            response.payload
        )
    }
}
