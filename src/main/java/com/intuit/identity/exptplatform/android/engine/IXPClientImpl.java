/*
 * Assigns entities to experiment treatments, either locally from the shared IXPCacheManager caches
 * or remotely through a persistent-assignment service. init builds the data, tag, persistence,
 * monitoring and tracking services from the config, primes the caches and calls goOnline, which
 * registers for metadata updates and starts the expiry cleaner; goOffline and shutdown reverse
 * this and clear the caches. Callback entry points check client state and run the matching
 * synchronous method on an internal pool. The synchronous methods choose local or remote
 * assignment from the lifecycle flags, the cached experiment and the AssignmentOptions, then send
 * tracking data and timing metrics.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.cache.Cache;
import com.intuit.identity.exptplatform.android.client.AssignmentOptions;
import com.intuit.identity.exptplatform.android.client.CacheStateChangeListener;
import com.intuit.identity.exptplatform.android.client.CallbackListener;
import com.intuit.identity.exptplatform.android.client.ExperimentDataChangeListener;
import com.intuit.identity.exptplatform.android.client.ExperimentDataService;
import com.intuit.identity.exptplatform.android.client.IXPClient;
import com.intuit.identity.exptplatform.android.client.IXPConfig;
import com.intuit.identity.exptplatform.android.client.TrackingService;
import com.intuit.identity.exptplatform.android.constants.HttpClientConstants;
import com.intuit.identity.exptplatform.android.exceptions.AssignmentException;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.filters.monitoring.MonitoredMetrics;
import com.intuit.identity.exptplatform.android.persistence.OptInAssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.OptInTuple;
import com.intuit.identity.exptplatform.android.persistence.OptOutAssignmentRequest;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.android.tracking.Event;
import com.intuit.identity.exptplatform.assignment.ExperimentAssignment;
import com.intuit.identity.exptplatform.assignment.ExperimentAssignmentImpl;
import com.intuit.identity.exptplatform.assignment.IXPCacheManager;
import com.intuit.identity.exptplatform.assignment.TagDataService;
import com.intuit.identity.exptplatform.assignment.dependency.DependencyProcessor;
import com.intuit.identity.exptplatform.assignment.entities.ActiveExperimentsByBusinessUnit;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.Experiment;
import com.intuit.identity.exptplatform.assignment.entities.HashConfig;
import com.intuit.identity.exptplatform.assignment.entities.SpectrumCarve;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.entities.TreatmentImpl;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;
import com.intuit.identity.exptplatform.assignment.tracking.AssignmentTrackingData;
import com.intuit.identity.exptplatform.assignment.tracking.QualificationFlags;
import com.intuit.identity.exptplatform.assignment.tracking.QualificationInfo;
import com.intuit.identity.exptplatform.assignment.tracking.TrackingData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public
class IXPClientImpl implements IXPClient {

    /**
     * Business unit written into tracking data when no cached experiment supplies one, as on the
     * remote-first path and for uncached experiment IDs.
     */
    private static String NOT_AVAILABLE = "NOTAVAIL";

    /**
     * Options built with every builder default; the callback overloads without options pass it,
     * and the varargs overloads fall back to it when no options are given.
     */
    public static final AssignmentOptions DEFAULT_ASSGMT_OPTIONS = AssignmentOptions.builder().build();

    /**
     * Set only after CacheServices.primeCaches succeeds, in init or goOnline, and cleared by
     * goOffline; isInitialized returns it, and init returns early while it is true.
     */
    protected boolean isCachesPrimed = false;

    /**
     * True from a successful goOnline until the next goOffline; local assignment paths throw
     * through checkClientIsOnline while it is false, and tracking calls are skipped.
     */
    protected boolean isClientOnline = false;

    /**
     * Set by shutdown and cleared by init and goOnline; checkClientState reports a shut-down
     * client unless an init is in progress.
     */
    private boolean isClientShutDown = false;

    /**
     * True only while init or goOnline is priming caches. While it is set and offline remote
     * assignments are enabled in config, the synchronous assignment methods go straight to the
     * persistence service instead of the caches.
     */
    private boolean isClientInitializationInProgress = false;

    /**
     * Set when priming fails and cleared when it succeeds. Like the in-progress flag it sends
     * assignments to the remote service when offline remote assignments are enabled, and it keeps
     * checkClientState from reporting the client as offline.
     */
    private boolean hasClientInitializationFailed = false;

    /**
     * Makes the first assignment after init or goOnline report its time through
     * monitorFirstAssignmentTypeAndTime; each path clears it right after reporting.
     */
    private boolean isFirstAssignment = false;

    /**
     * Start of the current online session; goOffline reports the time elapsed since it to the
     * monitoring service.
     */
    private long sessionStartTime;

    IXPConfig config;

    ClientInfo clientInfo;

    /**
     * Receives initialize, failure and refresh events for the caches; shutdown sets it to null.
     */
    CacheStateChangeListener cacheStateChangeListener;

    private ExperimentDataService experimentDataService;

    /**
     * Listener registered with the data service in goOnline and dropped by goOffline.
     */
    private ExperimentDataChangeListener exptDataChangeListener;

    /**
     * Cleaner returned by CacheServices.startExpiredExperimentsCleaner in goOnline; goOffline
     * shuts it down and sets it to null.
     */
    private ScheduledExecutorService exptExpiryExecutor = null;

    /**
     * Remote service behind persistent, WL/BL, ID-list and offline assignments; taken from config
     * or built as RemotePersistentAssignmentService during init.
     */
    private PersistentAssignmentService persistentAssignmentService = null;

    /**
     * Tag data service handed to the local assignment engine at init.
     */
    private TagDataService taggedIdDataService = null;

    private boolean logSegmentationEvalErrorsAsWarning = false;

    /**
     * Local assignment engine, rebuilt on each init from the tag data service and the
     * segmentation-warning setting.
     */
    ExperimentAssignment service = null;

    TrackingService trackingService;

    MonitoringService monitoringService = null;

    /**
     * Passed to the default tracking service and to the expiry cleaner; only the package-private
     * init overload sets it.
     */
    boolean testMode = false;

    /**
     * Pool that runs the callback overloads. goOffline shuts it down and sets it to null; init and
     * goOnline create a new one when it is null or shut down.
     */
    private ExecutorService assignmentExecutor = Executors.newCachedThreadPool();

    /**
     * Records test mode before the public init runs, because init reads it when building the
     * default tracking service and goOnline reads it when starting the expiry cleaner.
     */
    void init(IXPConfig config, CacheStateChangeListener cacheStateChangeListener, boolean isTestMode)
            throws IXPClientInitializationException
    {
        this.testMode = isTestMode;
        init(config, cacheStateChangeListener);
    }

    /**
     * Returns at once while the caches are primed or another init is running, so repeat calls do
     * nothing; because the method is synchronized, two callers cannot both pass this check.
     */
    @Override
    public synchronized void init(final IXPConfig config, final CacheStateChangeListener cacheStateChangeListener)
            throws IXPClientInitializationException
    {
        if (isCachesPrimed || isClientInitializationInProgress) {
            return;
        }

        // goOffline shuts the pool down and nulls it, so a second init after goOffline needs a new
        // pool before any callback call can be queued.
        if (assignmentExecutor == null || assignmentExecutor.isShutdown()) {
            assignmentExecutor = Executors.newCachedThreadPool();
        }

        // The config, its environment and client info, and the listener are required; a null
        // throws NullPointerException before any field changes.
        Objects.requireNonNull(config);
        Objects.requireNonNull(config.getEnvironment());
        Objects.requireNonNull(config.getClientInfo());
        Objects.requireNonNull(cacheStateChangeListener);

        long startTs = System.currentTimeMillis();

        if(isCachesPrimed || isClientInitializationInProgress) {
            return ;
        }

        Objects.requireNonNull(config);
        Objects.requireNonNull(config.getEnvironment());
        Objects.requireNonNull(config.getClientInfo());
        Objects.requireNonNull(cacheStateChangeListener);
        // From here the attempt is committed: the in-progress flag makes checkClientState treat
        // the client as starting, and the failure flag is reset for this attempt.
        this.config = config;
        this.cacheStateChangeListener = cacheStateChangeListener;
        this.isFirstAssignment = true;
        this.isClientShutDown = false;
        this.isClientInitializationInProgress = true;
        this.hasClientInitializationFailed = false;
        this.clientInfo = config.getClientInfo();
        this.logSegmentationEvalErrorsAsWarning = config.isSegmentationErrorsLoggedAsWarning();

        // The client info is written back to the config and into the static HttpClient.clientInfo
        // field before the services below are built.
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        }
        config.setClientInfo(clientInfo);
        HttpClient.clientInfo = clientInfo;
        // A default cache scope is stored before the data service is built, since that builder
        // reads the scope from config.
        if (config.getCacheScope() == null) {
            this.config.setCacheScope(new CacheScope());
        }

        // Order matters: the listener and client info are stored before the data service is built
        // with them, and the tag data service exists before ExperimentAssignmentImpl is
        // constructed with it.
        initPersistedAssignmentService(config);
        initExperimentDataService(config);
        initTagDataService(config);

        service = new ExperimentAssignmentImpl(this.taggedIdDataService, this.logSegmentationEvalErrorsAsWarning);
        // Monitoring is a shared singleton, initialized again on each init with this config's URI,
        // timeouts and retry settings.
        monitoringService = MonitoringService.getInstance();
        monitoringService.init(config.getClientInfo(), config.getRemoteMonitoringURI(), config.getTrackingSvcCXTimeout(),
                config.getTrackingServiceReadTimeOut(), HttpClientConstants.MONITORING_SERVICE_MAX_IDLE_CONNECTIONS, config.getMonitoringServiceRetryProperties());
        // A tracking service supplied in config wins; otherwise a default one is built and stored
        // back into config, because the assignment paths track through
        // config.getTrackingService().
        trackingService = config.getTrackingService();
        if (trackingService == null) {
            trackingService = DefaultTrackingService.builder()
                    .withClientInfo(config.getClientInfo())
                    .withRemoteAssignmentTrackingURI(config.getRemoteTrackingURI())
                    .withRemoteEventTrackingURI(config.getRemoteEventTrackingURI())
                    .withFlushMessageInterval(config.getFlushMessagesInterval())
                    .withIsEnableRetriesAndCB(config.isEnableRetriesAndCircuitBreakers())
                    .withTrackingServiceRetryProperties(config.getTrackingServiceRetryProperties())
                    .withTrackingSvcCXTimeout(config.getTrackingSvcCXTimeout())
                    .withTrackingSvcReadTimeout(config.getTrackingServiceReadTimeOut())
                    .withIsUnitTestMode(testMode).build();

            config.setTrackingService(trackingService);
        }
        // Tags describe the init outcome for the metadata timing metric; success and failure
        // record the same content and endpoint keys with a different status.
        Map<String,String> tags =new HashMap<>();
        try {
            // The in-progress flag is still set here, so goOnline skips its own priming and,
            // seeing isCachesPrimed true, only registers for updates and starts the cleaner. If
            // priming or goOnline throws, the listener gets onCacheInitializationFailure instead
            // of onCacheInitialize, the failure time is reported, and the exception is rethrown
            // wrapped.
            CacheServices.primeCaches(config, experimentDataService);
            this.isCachesPrimed = true;
            this.hasClientInitializationFailed = false;
            goOnline();
            cacheStateChangeListener.onCacheInitialize();
        } catch (Exception initException) {
            cacheStateChangeListener.onCacheInitializationFailure(initException);
            this.hasClientInitializationFailed = true;
            long initTime = System.currentTimeMillis() - startTs;
            tags.put(MonitoredMetrics.Keys.INIT_STATUS.toString(), "failure");
            tags.put(MonitoredMetrics.Keys.INIT_CONTENT.toString(), "protobuf");
            tags.put(MonitoredMetrics.Keys.INIT_ENDPOINT.toString(), config.isEnableCDN() ? "cdn" : "config_service");

            monitoringService.monitorMetadataTime(initTime,HttpClient.CALL_TYPE.INIT, tags);
            throw new IXPClientInitializationException("event=IXP_CLIENT_INITIALIZATION, message=FAILURE, exception={}" + IXPException.getStackTrace(initException), initException);
        } finally {
            // Cleared on both outcomes, so a later init or goOnline can retry after a failure.
            isClientInitializationInProgress = false;
        }
        // Reached only on success, since the catch block always rethrows.
        long initTime = System.currentTimeMillis() - startTs;
        tags.put(MonitoredMetrics.Keys.INIT_STATUS.toString(),"success");
        tags.put(MonitoredMetrics.Keys.INIT_CONTENT.toString(),"protobuf");
        tags.put(MonitoredMetrics.Keys.INIT_ENDPOINT.toString(), config.isEnableCDN() ? "cdn" : "config_service");

        monitoringService.monitorMetadataTime(initTime,HttpClient.CALL_TYPE.INIT, tags);
    }
    /**
     * Uses the config's tag data service when one is set, otherwise builds TagDataServiceImpl from
     * the config's URI, timeouts and retry settings.
     */
    private void initTagDataService(IXPConfig config) {
        this.taggedIdDataService = config.getTagDataService();
        if (taggedIdDataService == null) {
            taggedIdDataService = new TagDataServiceImpl(config.getClientInfo(), config.getTagDataServiceURI(),
                    config.getTagDataSvcCXTimeout(), config.getTagDataSvcReadTimeout(),
                    config.isEnableRetriesAndCircuitBreakers(), config.getGetTagsRetryProperties());
        }
    }
    /**
     * Marks the client shut down and calls goOffline, which does nothing if the client is already
     * offline; only an online client gets its caches cleared and executors stopped here. The
     * tracking service and listener are then dropped, so flush, trackEvents and
     * trackExperiencedExperiment need another init before use.
     */
    @Override
    public synchronized void shutdown() {

        this.isClientShutDown = true;
        this.isFirstAssignment = false;
        goOffline();
        this.trackingService = null;

        cacheStateChangeListener = null;
    }

    /**
     * Single-experiment callback form with default options.
     */
    @Override
    public void getAssignment(final int experimentID, final EntityID entityID, final Map<String, Object> context, final CallbackListener<Treatment> callbackListener) {
        getAssignment(experimentID, entityID, context, DEFAULT_ASSGMT_OPTIONS, callbackListener);
    }

    /**
     * Checks client state on the caller's thread and reports a problem through onFailure without
     * queuing anything; otherwise the synchronous method runs on the pool. IXPException failures
     * reach the listener unchanged, other exceptions are wrapped in IXPException, and a rejected
     * submission is reported the same way.
     */
    @Override
    public void getAssignment(final int experimentId, final EntityID entityID, final Map<String, Object> context, final AssignmentOptions assgmtOptions, final CallbackListener<Treatment> callbackListener) {
        try {
            AssignmentException assgmntExcptn = checkClientState();
            if (assgmntExcptn != null) {
                callbackListener.onFailure(assgmntExcptn);
                return;
            }
            assignmentExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Treatment treatment = getAssignment(experimentId, entityID, context, assgmtOptions);
                        callbackListener.onSuccess(treatment);
                    } catch (IXPException ixpExcptn) {
                        callbackListener.onFailure(ixpExcptn);
                    } catch (Exception excptn) {
                        IXPException ixpExcptn = new IXPException(excptn.getMessage(), excptn);
                        callbackListener.onFailure(ixpExcptn);
                    }
                }
            });
        } catch (Exception excptn) {
            callbackListener.onFailure(new IXPException(excptn.getMessage(), excptn));
        }
    }

    /**
     * Returns one treatment for the experiment. When offline remote assignments are enabled and
     * init has failed or is running, it asks the persistence service directly. Otherwise it
     * requires an online client and chooses local evaluation, a remote call or a not-qualified
     * treatment from the cached experiment and the options, then reports segmentation errors and
     * timing under the type it ended with.
     */
    public Treatment getAssignment(int experimentId, EntityID entityID, Map<String, Object> context,
            AssignmentOptions... assgmntOptionsVarargs) throws AssignmentException
    {
        long startTs = System.currentTimeMillis();
        // Type label for metrics; switched to BY_P_API whenever the local path makes a remote
        // call.
        String defaultAssgmntType = "BY_ID";
        Treatment treatment = null;
        // Only the first vararg is used; no arguments or a null array means the default options.
        AssignmentOptions assgmtOptions =
                (assgmntOptionsVarargs != null && assgmntOptionsVarargs.length > 0) ?
                        assgmntOptionsVarargs[0] :
                        DEFAULT_ASSGMT_OPTIONS;
        boolean isPAAllowed = config.isEnableOfflineRemoteAssignments();
        if (isPAAllowed == true && (hasClientInitializationFailed == true || isClientInitializationInProgress == true)) {
            // The transaction ID comes from the context key sdk.txid when present, so the tracking
            // data and the remote call carry the same ID.
            String txid = extractOrGenerateTransId(context);
            AssignmentTrackingData trackingData =
                    new AssignmentTrackingData.Builder()
                            .withTs(System.currentTimeMillis()).withAt(defaultAssgmntType)
                            .withEid(entityID).withTxid(txid)
                            .withInfo(clientInfo.toString()).withBu(NOT_AVAILABLE).withAttr(context)
                            .withCntry(new ArrayList<String>()).withApp(new ArrayList<String>())
                            .withEf(Arrays.asList(experimentId)).build();

            // Throws AssignmentException when no persistence service exists; a null service result
            // becomes NO_ASSIGNMENT_POSSIBLE_TRTMT.
            treatment = addPersistentAssignment(entityID, experimentId, context, assgmtOptions, trackingData, txid);

            long assgmntTimeTaken = (System.currentTimeMillis() - startTs);
            // Metrics on this path are always labelled BY_P_API, and no tracking event is sent.
            if (isFirstAssignment) {
                monitoringService.monitorFirstAssignmentTypeAndTime(assgmntTimeTaken, "BY_P_API");
                isFirstAssignment = false;
            }
            monitoringService.monitorSegmentationEvaluationError(trackingData);
            monitoringService.monitorAssignmentTypeAndTime(assgmntTimeTaken, "BY_P_API");

            return treatment;

        } else {
            // Throws IXPException when offline or shut down, before any cache read.
            checkClientIsOnline();
            IXPCacheManager cacheManager = IXPCacheManager.getInstance();
            Experiment experiment = cacheManager.getExperimentCache().getIfPresent(experimentId);
            // An uncached experiment returns here, with no tracking and no metrics, unless
            // persistent assignments are included and the options do not limit assignment to
            // running persistent experiments; in that case it continues to the remote branch at
            // the end.
            if (experiment == null && (!arePAsIncluded(assgmtOptions) || assgmtOptions.isRunningPersistentExperimentsOnly()))
                return ExperimentAssignment.NO_ASSIGNMENT_POSSIBLE_TRTMT;
            String txid = extractOrGenerateTransId(context);

            // Business unit, country and application come from the cached experiment when there is
            // one, otherwise NOT_AVAILABLE and empty lists.
            AssignmentTrackingData trackingData = new AssignmentTrackingData.Builder().withTxid(txid).withInfo(clientInfo.toString())
                    .withEid(entityID).withBu(experiment != null ? experiment.getBusinessUnit() : NOT_AVAILABLE)
                    .withAttr(context).withTs(System.currentTimeMillis()).withAt(defaultAssgmntType)
                    .withCntry(experiment != null ? Arrays.asList(experiment.getCountry()) : new ArrayList<String>())
                    .withApp(experiment != null ? Arrays.asList(experiment.getApplication()) : new ArrayList<String>())
                    .withEf(Arrays.asList(experimentId)).build();

            if (experiment != null) {
                // Remote assignment is used when the experiment is persistent and persistent
                // assignments are included, or when it has API WL/BL enabled and dynamic WL/BL is
                // allowed.
                if ((experiment.isPersistentAssignmentExperiment() && arePAsIncluded(assgmtOptions)) || (experiment.isApiWLBLEnabled()
                        && isDynamicWLBLAllowed(assgmtOptions))) {
                    treatment = addPersistentAssignment(entityID, experimentId, context, assgmtOptions, trackingData, txid);
                    defaultAssgmntType = "BY_P_API";
                } else if (experiment.isPersistentAssignmentExperiment() && !arePAsIncluded(assgmtOptions)) {
                    treatment = ExperimentAssignmentImpl.createTreatmentForNotQualified(experimentId);
                } else {
                    // The experiment is expanded with its dependencies. If any of them must be
                    // assigned remotely, addDependentExptsAfterFiltering moves the whole set into
                    // pFilteredExptList and this experiment is assigned remotely instead.
                    List<Integer> filteredExptList = new ArrayList<Integer>();
                    filteredExptList.add(experiment.getId());
                    List<Integer> pFilteredExptList = new ArrayList<Integer>();
                    addDependentExptsAfterFiltering(assgmtOptions, filteredExptList, pFilteredExptList);
                    // All dependencies are local: the engine evaluates the experiment and fills
                    // trackingData, which is sent only while the client is online.
                    if (pFilteredExptList.isEmpty()) {
                         treatment =
                                    service.getAssignment(entityID, experimentId, context, trackingData,
                                            shouldRemoteTaggedIdsBeFetched(assgmtOptions));

                        if (this.isClientOnline) {
                            config.getTrackingService().track(trackingData);
                        }
                    } else {
                        // The remote call is made for this one experiment ID.
                        treatment = addPersistentAssignment(entityID, experimentId, context, assgmtOptions, trackingData, txid);
                        defaultAssgmntType = "BY_P_API";
                    }
                }
            } else if (arePAsIncluded(assgmtOptions)) {
                // Reached only for an uncached experiment that passed the check above, so
                // persistent assignments are included here.
                treatment = addPersistentAssignment(entityID, experimentId, context, assgmtOptions, trackingData, txid);
                treatment = (treatment == null) ? ExperimentAssignmentImpl.NO_ASSIGNMENT_POSSIBLE_TRTMT : treatment;
                defaultAssgmntType = "BY_P_API";
            }
            // Segmentation errors and timing are reported for every outcome of the local path
            // except the early return for an uncached experiment.
            monitoringService.monitorSegmentationEvaluationError(trackingData);
            long assgmntTimeTaken = (System.currentTimeMillis() - startTs);
            if (isFirstAssignment) {
                monitoringService.monitorFirstAssignmentTypeAndTime(assgmntTimeTaken, defaultAssgmntType);
                isFirstAssignment = false;
            }
            monitoringService.monitorAssignmentTypeAndTime(assgmntTimeTaken, defaultAssgmntType);
            return treatment;
        }
    }

    /**
     * Business-unit callback form with default options.
     */
    @Override
    public void getAssignment(final String businessUnit, final EntityID entityID, final Map<String, Object> context, final AssignmentFilter assignFilter,
                              final CallbackListener<List<Treatment>> callbackListener) {
        getAssignment(businessUnit, entityID, context, assignFilter, DEFAULT_ASSGMT_OPTIONS, callbackListener);
    }

    /**
     * Same state check and pool hand-off as the single-experiment callback form, for assignment by
     * business unit and filter.
     */
    @Override
    public void getAssignment(final String businessUnit, final EntityID entityID, final Map<String, Object> context, final AssignmentFilter assignFilter,
                              final AssignmentOptions assgmtOptions, final CallbackListener<List<Treatment>> callbackListener) {
        try {
            AssignmentException assgmntExcptn = checkClientState();
            if (assgmntExcptn != null) {
                callbackListener.onFailure(assgmntExcptn);
                return;
            }

            assignmentExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Treatment> treatments = getAssignment(businessUnit, entityID, context, assignFilter, assgmtOptions);
                        callbackListener.onSuccess(treatments);
                    } catch (IXPException ixpExcptn) {
                        callbackListener.onFailure(ixpExcptn);
                    } catch (Exception excptn) {
                        IXPException ixpExcptn = new IXPException(excptn.getMessage(), excptn);
                        callbackListener.onFailure(ixpExcptn);
                    }
                }
            });

        } catch (Exception excptn) {
            callbackListener.onFailure(new IXPException(excptn.getMessage(), excptn));
        }
    }

    /**
     * Returns treatments for the business unit's experiments that pass the filter. The
     * remote-first path mirrors the single-experiment form but sends the whole filter. Otherwise
     * filtering splits experiment IDs into a local list and a remote list; local ones are
     * evaluated by the engine, remote ones by the persistence service, and the local path returns
     * an empty list rather than null.
     */
    public List<Treatment> getAssignment(String businessUnit, EntityID entityId, Map<String, Object> context,
                                         AssignmentFilter assgFilter, AssignmentOptions... assgOptionsVarargs) throws AssignmentException {
        List<Treatment> treatments = null;
        long startTs = System.currentTimeMillis();
        String defaultAssgmntType = "BY_P_API_FILT";
        AssignmentOptions assgmtOptions =
                (assgOptionsVarargs != null && assgOptionsVarargs.length > 0) ?
                        assgOptionsVarargs[0] :
                        DEFAULT_ASSGMT_OPTIONS;
        // A null filter throws NullPointerException, and a filter with none of the four filters
        // set throws AssignmentException.
        Objects.requireNonNull(assgFilter);
        if (!assgFilter.isExperimentIDFilterSet() && !assgFilter.isApplicationFilterSet() && !assgFilter.isLabelFilterSet()
                && !assgFilter.isCountryFilterSet())
            throw new AssignmentException(
                    "AssignmentFilter has to have at least one of the filters: country, app, label or experimentId set."
                            + " Set country and app at the minimum for relevant assignments.");
        String txid = extractOrGenerateTransId(context);
        List<String> country =
                (assgFilter.isCountryFilterSet()) ? assgFilter.getCountries() : new ArrayList<String>();
        List<String> app =
                (assgFilter.isApplicationFilterSet()) ? assgFilter.getApplications() : new ArrayList<String>();
        String label = (assgFilter.isLabelFilterSet()) ? assgFilter.getRegExLabel() : null;
        Set<Integer> eids =
                (assgFilter.isExperimentIDFilterSet()) ? assgFilter.getExperimentIds() : new HashSet<Integer>();
        // The type follows filter precedence: IDs, then label, then application, then country;
        // e.g. a filter with both label and country set is recorded as BY_BU_LABEL.
        if (assgFilter.isExperimentIDFilterSet()) {
            defaultAssgmntType = "BY_BU_FILT_IDS";
        } else if (assgFilter.isLabelFilterSet()) {
            defaultAssgmntType = "BY_BU_LABEL";
        } else if (assgFilter.isApplicationFilterSet()) {
            defaultAssgmntType = "BY_BU_FILT_APP";
        } else {
            defaultAssgmntType = "BY_BU_FILT_COUNTRY";
        }
        TrackingData trackingData = new AssignmentTrackingData.Builder().withTxid(txid).withInfo(clientInfo.toString())
                .withEid(entityId).withBu(businessUnit).withAttr(context).withTs(System.currentTimeMillis())
                .withAt(defaultAssgmntType).withLb(label).withEf(eids)
                .withApp(app).withCntry(country).build();
        boolean isPAllowed = config.isEnableOfflineRemoteAssignments();
        // Remote-first path: the filter is sent as is and the service result is returned without a
        // tracking event.
        if (isPAllowed == true && (hasClientInitializationFailed || isClientInitializationInProgress)) {

            treatments = getRemoteAssignmentsByAF(businessUnit, entityId, context, assgFilter, assgmtOptions, txid);

            long assgmntTimeTaken = (System.currentTimeMillis() - startTs);
            if (isFirstAssignment) {
                monitoringService.monitorFirstAssignmentTypeAndTime(assgmntTimeTaken, "BY_P_API_FILT");
                isFirstAssignment = false;
            }
            monitoringService.monitorSegmentationEvaluationError(trackingData);
            monitoringService.monitorAssignmentTypeAndTime(assgmntTimeTaken, "BY_P_API_FILT");

            return treatments;
        } else {
            checkClientIsOnline();
            List<Integer> filteredExptList = new ArrayList<Integer>();
            // The remote list is null when neither persistent assignments nor dynamic WL/BL are
            // allowed; every add to it, and the clear in addDependentExptsAfterFiltering, happens
            // only when one of them is allowed, so the null is never dereferenced.
            List<Integer> pFilteredExptList = (arePAsIncluded(assgmtOptions) || isDynamicWLBLAllowed(assgmtOptions)) ?
                    new ArrayList<Integer>() :
                    null;
            filter(businessUnit, assgFilter, assgmtOptions, filteredExptList, pFilteredExptList);
            // Proceeds when there are local IDs, when the remote list is null, or when remote IDs
            // exist; only empty local and remote lists return an empty list early, without
            // metrics.
            if (!(filteredExptList.isEmpty()) || pFilteredExptList == null || !pFilteredExptList.isEmpty()) {
                IXPCacheManager cacheManager = IXPCacheManager.getInstance();
                Cache<Integer, Experiment> expCache = cacheManager.getExperimentCache();
                if (!filteredExptList.isEmpty()) {
                    // When both lists have IDs, the local IDs join the remote list and everything
                    // is assigned remotely; local evaluation happens only when the remote list is
                    // empty or null.
                    if (pFilteredExptList != null && !pFilteredExptList.isEmpty()) {
                        pFilteredExptList.addAll(filteredExptList);
                    } else {
                        List<Experiment> experiments = new ArrayList<Experiment>();
                        // IDs whose experiments have left the cache since filtering are skipped.
                        for (Integer exptId : filteredExptList) {
                            Experiment e = expCache.getIfPresent(exptId);
                            if (e != null)
                                experiments.add(e);
                        }
                        if (experiments.size() > 0)
                            monitoringService.monitorLocalAssignmentCount(experiments.size());
                        treatments =
                                service.getAssignment(entityId, experiments, context, trackingData,
                                        shouldRemoteTaggedIdsBeFetched(assgmtOptions));
                    }
                }
                // Checked before any remote call, so only local evaluation can contribute
                // qualification entries; a tracking event is sent only when there are some and the
                // client is online.
                if (isClientOnline) {
                    Collection<QualificationInfo> qualInfos = trackingData.getQualificationInfos();
                    if ((qualInfos != null) && (!qualInfos.isEmpty())) {
                        config.getTrackingService().track(trackingData);
                    }
                }
                // Remote results set treatments; this branch and the local evaluation never both
                // run, since local evaluation needs an empty or null remote list.
                if ((arePAsIncluded(assgmtOptions) || isDynamicWLBLAllowed(assgmtOptions)) &&
                    (pFilteredExptList != null && !pFilteredExptList.isEmpty())) {
                    treatments = addPersistentAssignments(businessUnit, entityId, context, pFilteredExptList, assgmtOptions, txid);
                    defaultAssgmntType = "BY_P_API_FILT";
                }
            } else {
                return Collections.emptyList();
            }
            monitoringService.monitorSegmentationEvaluationError(trackingData);
            long assgmntTimeTaken = (System.currentTimeMillis() - startTs);
            if (isFirstAssignment) {
                monitoringService.monitorFirstAssignmentTypeAndTime(assgmntTimeTaken, defaultAssgmntType);
                isFirstAssignment = false;
            }
            monitoringService.monitorAssignmentTypeAndTime(assgmntTimeTaken, defaultAssgmntType);
        }

        // A null result from the local path becomes an empty mutable list.
        return (treatments == null) ? new ArrayList<Treatment>() : treatments;
    }

    /**
     * ID-list callback form: same state check and pool hand-off; AssignmentException failures
     * reach the listener unchanged and other exceptions are wrapped in IXPException.
     */
    @Override
    public void getAssignment(final String businessUnit, final EntityID entityID, final Map<String, Object> context,
                              final List<Integer> listOfExptIdsWithNoRestriction,
                              final List<Integer> listOfPAEsToCheckForExistingAssignment,
                              final CallbackListener<List<Treatment>> callbackListener) {
        AssignmentException assgmntExcptn = checkClientState();
        if (assgmntExcptn != null) {
            callbackListener.onFailure(assgmntExcptn);
            return;
        }

        try {
            assignmentExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Treatment> personalizedTreatmentList = getAssignment(businessUnit, entityID, context,
                                                                                  listOfExptIdsWithNoRestriction,
                                                                                  listOfPAEsToCheckForExistingAssignment);
                        callbackListener.onSuccess(personalizedTreatmentList);
                    } catch (AssignmentException assgmntExcptn) {
                        callbackListener.onFailure(assgmntExcptn);
                    } catch (Exception excptn) {
                        IXPException ixpExcptn = new IXPException(excptn.getMessage(), excptn);
                        callbackListener.onFailure(ixpExcptn);
                    }
                }
            });

        } catch (Exception excptn) {
            callbackListener.onFailure(new IXPException(excptn.getMessage(), excptn));
        }
    }

    /**
     * Assigns remotely for two disjoint ID lists: experiments to assign without restriction, and
     * persistent experiments checked only for an existing assignment. Needs an online client.
     * Unrestricted IDs are expanded through ExperimentAssignmentImpl._dfs before the call, and the
     * request's timing and ID count are reported.
     */
    public List<Treatment> getAssignment(String businessUnit, EntityID entityId, Map<String, Object> context,
                                         List<Integer> listOfExptIdsWithNoRestriction,
                                         List<Integer> listOfPAEsToCheckForExistingAssignment) throws AssignmentException {
        checkClientIsOnline();
        long startTs = System.currentTimeMillis();
        String txid = extractOrGenerateTransId(context);
        // Both lists null is rejected, and so is one null with the other empty; e.g. (null, [])
        // throws, while ([], []) passes these checks and reaches the remote call with two empty
        // lists.
        if (listOfExptIdsWithNoRestriction == null && listOfPAEsToCheckForExistingAssignment == null)
            throw new AssignmentException("getAssignment called with both ID lists being null.");

        if ((listOfExptIdsWithNoRestriction == null && listOfPAEsToCheckForExistingAssignment.isEmpty())
                || (listOfPAEsToCheckForExistingAssignment == null && listOfExptIdsWithNoRestriction.isEmpty())) {
            throw new AssignmentException("getAssignment called with both ID lists not having experiment IDs.");
        }

        // When either list is null or empty there is nothing to intersect; a null
        // existing-assignment list becomes an empty list so its size can be counted later, while
        // the unrestricted list may stay null.
        if (listOfExptIdsWithNoRestriction == null || listOfPAEsToCheckForExistingAssignment == null
                || listOfExptIdsWithNoRestriction.isEmpty() || listOfPAEsToCheckForExistingAssignment.isEmpty()) {
            listOfPAEsToCheckForExistingAssignment =
                    (listOfPAEsToCheckForExistingAssignment == null) ? Collections.<Integer> emptyList()
                            : listOfPAEsToCheckForExistingAssignment;
        } else {
            Set<Integer> explicitlySetOfIds;
            List<Integer> smallerListOfIds;
            // The larger list goes into a HashSet and the smaller is checked against it; any
            // shared ID throws AssignmentException, e.g. [5, 6, 7] and [7] share 7 and are
            // rejected.
            if (listOfExptIdsWithNoRestriction.size() > listOfPAEsToCheckForExistingAssignment.size()) {
                explicitlySetOfIds = new HashSet<Integer>(listOfExptIdsWithNoRestriction);
                smallerListOfIds = listOfPAEsToCheckForExistingAssignment;
            } else {
                explicitlySetOfIds = new HashSet<Integer>(listOfPAEsToCheckForExistingAssignment);
                smallerListOfIds = listOfExptIdsWithNoRestriction;
            }
            if (!Collections.disjoint(explicitlySetOfIds, smallerListOfIds))
                throw new AssignmentException(
                        "List of experiment IDs without restriction and list of experiment IDs with existing Assignment have"
                                + " to be disjoint (nothing in common between the two lists). " + "listOfExptIdsNoRestriction: "
                                + listOfExptIdsWithNoRestriction + " ." + "listOfPAEsExistingAssignmentOnly: "
                                + listOfPAEsToCheckForExistingAssignment);
        }

        // _dfs is called for each ID with one shared map, and the map's keys replace the list, so
        // duplicates collapse and the caller's order is not kept.
        if (listOfExptIdsWithNoRestriction != null && !listOfExptIdsWithNoRestriction.isEmpty()) {
            Map<Integer, Experiment> map = new HashMap<Integer, Experiment>();
            for (Integer exptId : listOfExptIdsWithNoRestriction) {
                ExperimentAssignmentImpl._dfs(exptId, map);
            }

            listOfExptIdsWithNoRestriction = new ArrayList<Integer>();
            listOfExptIdsWithNoRestriction.addAll(map.keySet());
        }

        List<Treatment> treatments =
                persistentAssignmentService.getRemoteAssignments(entityId, businessUnit, context, listOfExptIdsWithNoRestriction,
                        listOfPAEsToCheckForExistingAssignment, txid);

        long assgmntTimeTaken = (System.currentTimeMillis() - startTs);
        monitoringService.monitorAssignmentTypeAndTime(assgmntTimeTaken, "BY_P_API_ID_LISTS");

        // Counts the IDs actually sent, using the list rebuilt from the map keys.
        monitoringService.monitorRemoteAssignmentCounts(listOfPAEsToCheckForExistingAssignment.size() +
        (listOfExptIdsWithNoRestriction == null ? 0 : listOfExptIdsWithNoRestriction.size()));
        return treatments;
    }

    /**
     * Validates the entity, the tuple list and each tuple against the experiment cache, then asks
     * the persistence service to store the opt-ins and returns its result. No persistence service
     * gives AssignmentException; invalid input gives IllegalArgumentException.
     */
    @Override
    public boolean optInUserToTreatmentsWL(EntityID entityId, List<OptInTuple> optInTupleList) throws IllegalArgumentException, AssignmentException{
        if (persistentAssignmentService == null){
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=NULL_PAS, message=NULL_PAS_DETECTED");
        }
        final OptInAssignmentRequest optInAssignmentRequest = validateAndGetRequestForWL(entityId,optInTupleList, "optInUserToTreatmentsWL");
        return persistentAssignmentService.optInAssignments(optInAssignmentRequest);
    }
    /**
     * Same validation as the opt-in call; the request goes to deleteOptInAssignments instead.
     */
    @Override
    public boolean removeFromTreatmentsWL(EntityID entityId, List<OptInTuple> optInTupleList) throws IllegalArgumentException, AssignmentException{
        if (persistentAssignmentService == null){
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=NULL_PAS, message=NULL_PAS_DETECTED");
        }
        final OptInAssignmentRequest optInAssignmentRequest = validateAndGetRequestForWL(entityId,optInTupleList, "removeFromTreatmentsWL");
        return persistentAssignmentService.deleteOptInAssignments(optInAssignmentRequest);
    }
    /**
     * Validates the IDs, removes duplicates, then records the opt-out through the persistence
     * service and returns its result.
     */
    @Override
    public boolean optOutUserFromExperimentsByBL(EntityID entityId, List<Integer> experimentIdList) throws IllegalArgumentException, AssignmentException{
        if(persistentAssignmentService == null) {
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=NULL_PAS, message=NULL_PAS_DETECTED");
        }
        final OptOutAssignmentRequest optOutAssignmentRequest = validateAndGetRequestForBL(entityId, experimentIdList, "optOutUserFromExperimentsByBL");
        return persistentAssignmentService.optOutAssignments(optOutAssignmentRequest);
    }
    /**
     * Same validated, deduplicated request, sent to deleteOptOutAssignments.
     */
    @Override
    public boolean removeUserFromExperimentsBL(EntityID entityId, List<Integer> experimentIdList) throws IllegalArgumentException, AssignmentException{
        if(persistentAssignmentService == null) {
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=NULL_PAS, message=NULL_PAS_DETECTED");
        }
        final OptOutAssignmentRequest optOutAssignmentRequest = validateAndGetRequestForBL(entityId, experimentIdList, "removeUserFromExperimentsBL");
        return persistentAssignmentService.deleteOptOutAssignments(optOutAssignmentRequest);
    }
    /**
     * Delegates to the tracking service, which is set from init until shutdown.
     */
    @Override
    public void flush() {
        trackingService.flush();
    }

    @Override
    public void trackEvents(List<Event> events) {
        trackingService.trackEvents(events);
    }

    @Override
    public void trackExperiencedExperiment(EntityID eid, int experimentId, long eventTimestamp) {
        trackingService.trackExperiencedExperiment(eid, experimentId, eventTimestamp);
    }

    /**
     * Does nothing when already offline. Otherwise stops tracking updates, deregisters from
     * metadata updates, shuts down both executors and invalidates every shared cache, so init or
     * goOnline must prime again. ExecutorService.shutdown still runs queued tasks; they then fail
     * in checkClientIsOnline unless the remote-first path applies.
     */
    @Override
    public synchronized void goOffline() {
        if (!this.isClientOnline)
            return;

        if (this.trackingService != null) {
            // Buffered tracking is flushed before updates stop.
            trackingService.flush();
            trackingService.stopUpdates();
        }
        this.isClientOnline = false;
        if (experimentDataService != null) {
            experimentDataService.deRegisterFromUpdates();
        }
        if (exptExpiryExecutor != null) {
            exptExpiryExecutor.shutdown();
        }
        if (assignmentExecutor != null) {
            assignmentExecutor.shutdown();
        }
        this.assignmentExecutor = null;
        this.exptExpiryExecutor = null;
        this.exptDataChangeListener = null;
        // Reset so the first assignment after the next goOnline is reported as first.
        this.isFirstAssignment = true;
        IXPCacheManager cacheManager = IXPCacheManager.getInstance();
        cacheManager.getExperimentCache().invalidateAll();
        cacheManager.getExperimentListByBUCache().invalidateAll();
        cacheManager.getSpectrumCarveCache().invalidateAll();
        cacheManager.getHashConfigCache().invalidateAll();
        cacheManager.getWLTaggedIdList().clear();
        cacheManager.getBLTaggedIdList().clear();

        // Cleared so isInitialized returns false and the next init or goOnline primes again.
        this.isCachesPrimed = false;
        monitoringService.monitorSessionTime(System.currentTimeMillis() - this.sessionStartTime);
        // The monitoring singleton is shut down here; init initializes it again, goOnline does
        // not.
        monitoringService.shutdown();
    }

    /**
     * Does nothing when already online. Primes the caches if needed, then registers for metadata
     * updates and starts the expiry cleaner. Throws IXPClientInitializationException when the
     * caches are still not primed, e.g. after a failed priming or while another init is priming;
     * the config, data service and listener it uses are set by init.
     */
    @Override
    public synchronized void goOnline() throws IXPClientInitializationException {
        if (this.isClientOnline)
            return;
        sessionStartTime = System.currentTimeMillis();

        if (assignmentExecutor == null || assignmentExecutor.isShutdown()) {
            assignmentExecutor = Executors.newCachedThreadPool();
        }

        // Primes the caches only if no init has done so. isCachesPrimed is set only when priming
        // succeeds. A failure is reported to the listener and through
        // hasClientInitializationFailed, and the state check below then throws.
        if (!isCachesPrimed && !isClientInitializationInProgress) {
            try {
                isClientInitializationInProgress = true;
                CacheServices.primeCaches(this.config, experimentDataService);
                this.isCachesPrimed = true;
                this.cacheStateChangeListener.onCacheInitialize();
                this.hasClientInitializationFailed = false;
            } catch (IXPClientInitializationException initException) {
                this.cacheStateChangeListener.onCacheInitializationFailure(initException);
                this.hasClientInitializationFailed = true;
            } finally {
                isClientInitializationInProgress = false;
            }
        }
        if (!this.isCachesPrimed) {
            throw new IXPClientInitializationException("Illegal state exception");
        } else {
            // Each goOnline registers a new listener, dropped again by goOffline.
            this.exptDataChangeListener = getDataChangeListener();
            this.experimentDataService.registerForUpdates(exptDataChangeListener);
            this.exptExpiryExecutor = CacheServices.startExpiredExperimentsCleaner(testMode);
            this.isClientOnline = true;
            this.isClientShutDown = false;
            this.isFirstAssignment = true;
            // Set again after priming, so the session time reported by goOffline excludes priming
            // time.
            this.sessionStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean isInitialized() {
        return isCachesPrimed;
    }

    @Override
    public boolean isOnline() {
        return isClientOnline;
    }

    /**
     * Serializes the current experiment, hash config and spectrum caches as one CachePrimingObject
     * JSON string through the shared Jackson mapper; a serialization failure is rethrown as
     * IXPException.
     */
    static String peekIntoCache() {
        List<Experiment> experiments = CacheServices.peekIntoExperimentCache();
        List<HashConfig> hashConfigs = CacheServices.peekIntoHashConfig();
        List<SpectrumCarve> spectrumCarves = CacheServices.peekIntoSpectrumCache();
        CachePrimingObject cachePrimingObject = CachePrimingObject.builder().activeExperiments(experiments)
                .hashConfigs(hashConfigs).spectrumCarves(spectrumCarves).build();

        String cachePrimingObjectSer = null;
        try {
            cachePrimingObjectSer = JsonMapper.getJacksonMapperInstance().writeValueAsString(cachePrimingObject);
        } catch (JsonProcessingException e) {
            String mock = "Experiments::::" + CacheServices.peekIntoExperimentCache() + "::::HashConfig::::"
                    + CacheServices.peekIntoHashConfig() + "::::SpectrumCarve::::"
                    + CacheServices.peekIntoSpectrumCache();
            throw new IXPException("peekIntoCache Failed", e);
        }
        return cachePrimingObjectSer;
    }

    /**
     * Each metadata update is merged into the caches through primeOrUpdateExperimentCaches with
     * the priming flag false, then the listener stored in this client at that moment gets
     * onCacheRefresh.
     */
    private ExperimentDataChangeListener getDataChangeListener() {
        return new ExperimentDataChangeListener() {
            final boolean cacheBeingPrimed = false;

            @Override
            public void experimentMetadataChanged(CachePrimingObject cpo) {
                CacheServices.primeOrUpdateExperimentCaches(cpo, cacheBeingPrimed);
                cacheStateChangeListener.onCacheRefresh();
            }

        };

    }

    /**
     * Uses the config's data service when set, otherwise builds the default one from the config's
     * scope, polling, endpoint, timeout, retry and CDN settings, wired to the cache listener.
     */
    private void initExperimentDataService(IXPConfig config) {
        experimentDataService = config.getExperimentDataService();
        if (experimentDataService == null) {
            experimentDataService = DefaultExperimentDataService.builder().withClientInfo(clientInfo)
                    .withCacheScope(config.getCacheScope()).withIsPollForUpdates(config.isPollForUpdates())
                    .withPollingInterval(config.getPollingInterval()).withDataProvider(config.getExperimentDataProvider())
                    .withDataServiceURI(config.getRemoteExperimentDataServiceURI())
                    .withDataServiceCXTimeout(config.getDataServiceCXTimeout())
                    .withDataServiceReadTimeout(config.getDataServiceReadTimeout())
                    .withIsEnableRetriesAndCircuitBreakers(config.isEnableRetriesAndCircuitBreakers())
                    .withInitRetryProperties(config.getClientInitializationRetryProperties())
                    .withRefreshRetryProperties(config.getRefreshRetryProperties())
                    .withCacheStateChangeListener(cacheStateChangeListener)
                    .withIsEnableCdn(config.isEnableCDN())
                    .withCdnDataServiceURI(config.getRemoteCDNExperimentDataServiceURI())
                    .build();
        }
    }

    /**
     * Fills the two lists from the business unit's active experiments in the cache; an unknown
     * business unit or one with no active experiments leaves both lists empty.
     */
    private void filter(final String businessUnit, final AssignmentFilter assignFilter, final AssignmentOptions assgmtOptions,
            final List<Integer> filteredExptList, final List<Integer> pFilteredExptList) {
        Objects.requireNonNull(assignFilter);
        IXPCacheManager cacheManager = IXPCacheManager.getInstance();
        ActiveExperimentsByBusinessUnit exptsByBu = cacheManager.getExperimentListByBUCache()
                .getIfPresent(businessUnit);
        if (exptsByBu == null) {
            return;
        }
        List<Experiment> activeExperiments = exptsByBu.getActiveExperiments();
        if (activeExperiments == null || activeExperiments.size() == 0)
            return;
        filterSpecificExperiment(businessUnit, assignFilter, activeExperiments, assgmtOptions, filteredExptList, pFilteredExptList);

    }

    /**
     * Without an ID filter, each active experiment matching country, application and label is
     * classified: API WL/BL experiments go to the remote list only when dynamic WL/BL is allowed
     * and are otherwise left out, persistent ones are left out, and the rest go local. With an ID
     * filter the IDs are looked up directly. Dependencies are added in both cases.
     */
    private void filterSpecificExperiment(final String businessUnit, final AssignmentFilter assignFilter,
            final Collection<Experiment> activeExperiments, final AssignmentOptions assgmtOptions, final List<Integer> filteredExptList,
            final List<Integer> pFilteredExptList) {
        Objects.requireNonNull(assignFilter);

        if (!assignFilter.isExperimentIDFilterSet()) {
            for (Experiment expt : activeExperiments) {
                if (assignFilter.isCountryMatch(expt.getCountry()) && assignFilter.isApplicationMatch(expt.getApplication())
                        && assignFilter.isLabelMatch(expt.getLabel())) {
                    if (expt.isApiWLBLEnabled()) {
                        if (isDynamicWLBLAllowed(assgmtOptions)) {
                            pFilteredExptList.add(expt.getId());
                        }
                        continue;
                    }
                    if (!expt.isPersistentAssignmentExperiment()) {
                        filteredExptList.add(expt.getId());
                    }
                }
            }
            addDependentExptsAfterFiltering(assgmtOptions, filteredExptList, pFilteredExptList);
        } else {
            filterExperimentsById(businessUnit, assignFilter, assgmtOptions, filteredExptList, pFilteredExptList);
            addDependentExptsAfterFiltering(assgmtOptions, filteredExptList, pFilteredExptList);
        }
    }

    /**
     * Expands both lists with their dependencies. If the remote list has IDs, or remote kinds are
     * allowed and a dependency of a local ID is persistent or API WL/BL, all IDs move to the
     * remote list and the local list is emptied; otherwise the local list becomes its expanded
     * set. E.g. local [1], where 1 depends on persistent 2 and persistent assignments are
     * included, gives local [] and remote {1, 2}.
     */
    void addDependentExptsAfterFiltering(final AssignmentOptions assgmtOptions, final List<Integer> filteredExptList,
            final List<Integer> pFilteredExptList) {
        Set<Integer> dependentExptList = getDependentExpts(pFilteredExptList);
        Set<Integer> dependentExptListReg = getDependentExpts(filteredExptList);
        Cache<Integer, Experiment> exptCache = IXPCacheManager.getInstance().getExperimentCache();
        if (arePAsIncluded(assgmtOptions) || isDynamicWLBLAllowed(assgmtOptions)) {
            for (Integer expt : dependentExptListReg) {
                Experiment e = exptCache.getIfPresent(expt);
                if (e != null && (e.isPersistentAssignmentExperiment() || e.isApiWLBLEnabled())) {
                    dependentExptList.add(e.getId());
                }
            }
        }

        // The lists are refilled from HashSets, so their order is not kept.
        if (dependentExptList != null && !dependentExptList.isEmpty()) {
            dependentExptList.addAll(dependentExptListReg);
            filteredExptList.clear();
            pFilteredExptList.clear();
            pFilteredExptList.addAll(dependentExptList);
        } else if (dependentExptListReg != null && !dependentExptListReg.isEmpty()) {
            filteredExptList.clear();
            filteredExptList.addAll(dependentExptListReg);
        }
    }

    /**
     * Classifies each requested ID. A cached experiment must belong to the business unit and match
     * country, application and label; plain ones go local, persistent ones go remote when
     * persistent assignments are included, and API WL/BL ones go remote when dynamic WL/BL is
     * allowed and local otherwise. An uncached ID goes remote when persistent assignments are
     * included.
     */
    private void filterExperimentsById(final String businessUnit, final AssignmentFilter assignFilter, final AssignmentOptions assgmtOptions,
            final List<Integer> filteredExptList, final List<Integer> pFilteredExptList) {
        Set<Integer> setOfExptIds = assignFilter.getExperimentIds();
        if (setOfExptIds == null || setOfExptIds.isEmpty())
            return;
        IXPCacheManager cacheManager = IXPCacheManager.getInstance();
        Cache<Integer, Experiment> expCache = cacheManager.getExperimentCache();
        for (Integer eid : setOfExptIds) {

            Experiment e = expCache.getIfPresent(eid);
            if (e != null) {
                if (e.getBusinessUnit().equals(businessUnit) && assignFilter.isCountryMatch(e.getCountry())
                        && assignFilter.isApplicationMatch(e.getApplication()) && assignFilter.isLabelMatch(e.getLabel())) {
                    if (!e.isPersistentAssignmentExperiment() && !e.isApiWLBLEnabled()) {
                        filteredExptList.add(e.getId());
                    } else {
                        if (e.isPersistentAssignmentExperiment()) {
                            if (arePAsIncluded(assgmtOptions)) {
                                pFilteredExptList.add(eid);
                            }
                        } else if (e.isApiWLBLEnabled() && isDynamicWLBLAllowed(assgmtOptions)) {
                            pFilteredExptList.add(eid);
                        } else if (e.isApiWLBLEnabled() && !isDynamicWLBLAllowed(assgmtOptions))
                            filteredExptList.add(e.getId());
                    }
                }
            } else {
                if ((assgmtOptions != null && arePAsIncluded(assgmtOptions))) {
                    pFilteredExptList.add(eid);
                }
            }
        }
        // Once any ID is remote, the local IDs join the remote list, so the whole request is
        // assigned in one remote call.
        if (pFilteredExptList != null && !pFilteredExptList.isEmpty() && !filteredExptList.isEmpty()) {
            pFilteredExptList.addAll(filteredExptList);
            filteredExptList.clear();
        }
    }

    /**
     * Compiles regEx on each call and reports whether it occurs anywhere in the label; a null or
     * blank label never matches, and an invalid pattern throws PatternSyntaxException.
     */
    private boolean patternMatchByLabel(Experiment expt, String regEx) {

        if ((expt.getLabel() != null) && (expt.getLabel().trim().length() > 0)) {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(expt.getLabel());
            return m.find();

        }
        return false;
    }

    /**
     * Uses the context's sdk.txid value when present, else a UUID built from two random longs; a
     * non-String sdk.txid value throws ClassCastException.
     */
    String extractOrGenerateTransId(Map<String, Object> context) {
        Random rand = new Random();

        if (context != null && !context.isEmpty()) {
            String txId = (String) context.get("sdk.txid");
            return txId == null ? new UUID(rand.nextLong(), rand.nextLong()).toString() : txId;
        } else {
            return new UUID(rand.nextLong(), rand.nextLong()).toString();
        }
    }

    /**
     * Builds a log string from the results through LoggingUtil; entityId must not be null, since
     * its ID is read first.
     */
    public String getAssignmentLog(List<Treatment> treatments, String businessUnitId, EntityID entityId,
            Map<String, Object> context, AssignmentFilter assignmentFilter) {

        return LoggingUtil.getCompletedLog(treatments, businessUnitId, entityId.getID(), context, assignmentFilter);
    }

    public String getAssignmentLog(List<Treatment> treatments, String businessUnitId, EntityID entityId,
            Map<String, Object> context) {

        return LoggingUtil.getCompletedLog(treatments, businessUnitId, entityId.getID(), context);

    }

    public String getAssignmentLog(Treatment treatment, EntityID entityId, Map<String, Object> context) {

        return LoggingUtil.getCompletedLog(treatment, entityId.getID(), context);

    }

    /**
     * Copies the context without entries whose keys start with sdk, e.g. sdk.txid; null or empty
     * input gives an empty map.
     */
    private HashMap<String, Object> convertContextMapToSupportHyRule(final Map<String, Object> context) {

        HashMap<String, Object> contextForProcessing = new HashMap<String, Object>();

        if ((context != null) && !context.isEmpty()) {
            for (Map.Entry<String, Object> e : context.entrySet()) {
                if (!e.getKey().startsWith("sdk")) {
                    contextForProcessing.put(e.getKey(), e.getValue());
                }
            }
        }

        return contextForProcessing;

    }

    /**
     * Throws unchecked IXPException unless the client is online and not shut down.
     */
    private void checkClientIsOnline() {
        if (!isClientOnline || isClientShutDown) {
            throw new IXPException("clientInfo=" + clientInfo
                    + ", event=GET_ASSIGNMENT, message=CLIENT_IS_OFFLINE_OR_SHUTDOWN");
        }
    }

    /**
     * Uses the config's persistence service when set, otherwise builds
     * RemotePersistentAssignmentService from the config's URI, timeouts and retry settings.
     */
    private void initPersistedAssignmentService(IXPConfig config) {
        persistentAssignmentService = config.getPersistentAssignmentService();

        if (persistentAssignmentService == null) {
            persistentAssignmentService = new RemotePersistentAssignmentService(config.getClientInfo(),
                    config.getRemoteExperimentPersistenceServiceURI(), config.getPersistentAsgmtSvcCXTimeout(),
                    config.getDataServiceReadTimeout(), config.isEnableRetriesAndCircuitBreakers(),
                    config.getPersistenceServiceRetryProperties());
        }
    }

    /**
     * Remote assignment for a list of IDs, sent as an ID-only AssignmentFilter. Empty input
     * returns an empty list without a call; a null or empty result becomes an immutable empty
     * list. The count of returned treatments is reported.
     */
    private List<Treatment> addPersistentAssignments(final String businessUnit, final EntityID entityId, final Map<String, Object> context, final List<Integer> experimentIds, final AssignmentOptions assgmtOptions, final String transId) throws AssignmentException {
        if (experimentIds == null || experimentIds.isEmpty()) {
            return Collections.emptyList();
        }
        AssignmentFilter assgmnFiler = AssignmentFilter.builder().experimentIds(experimentIds).build();
        List<Treatment> treatments;
        if (persistentAssignmentService != null) {
            treatments = persistentAssignmentService.getRemoteAssignments(entityId, businessUnit, context, assgmnFiler, assgmtOptions, transId);
        } else {
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=FETCH_AND_STORE_ASSIGNMENTS, "
                    + "message=PERSISTENCE_NOT_ENABLED_BUT_API_CALLED_IN_SDK");
        }
        monitoringService.monitorRemoteAssignmentCounts(treatments == null? 0: treatments.size());
        return (treatments == null || treatments.isEmpty() == true) ? Collections.<Treatment> emptyList() : treatments;
    }

    /**
     * Remote assignment by the caller's filter; reports the count and returns the service result
     * unchanged.
     */
    private List<Treatment> getRemoteAssignmentsByAF(final String businessUnit, final EntityID entityId, final Map<String, Object> context, final AssignmentFilter assgnFilter, final AssignmentOptions assgmtOptions, final String txId) throws AssignmentException {
        List<Treatment> treatments;
        if (persistentAssignmentService != null) {
            treatments = persistentAssignmentService.getRemoteAssignments(entityId, businessUnit, context, assgnFilter, assgmtOptions, txId);
        } else {
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=FETCH_AND_STORE_ASSIGNMENTS, "
                    + "message=PERSISTENCE_NOT_ENABLED_BUT_API_CALLED_IN_SDK");
        }
        monitoringService.monitorRemoteAssignmentCounts(treatments == null? 0: treatments.size());
        return treatments;
    }
    /**
     * A null entity or list throws IllegalArgumentException naming the calling method; each tuple
     * is checked next.
     */
    private OptInAssignmentRequest validateAndGetRequestForWL(EntityID entityId, List<OptInTuple> optInTupleList, String methodName){
        if (entityId ==null)
            throw new IllegalArgumentException("EntityId for: " + methodName + " is null");
        if (optInTupleList == null)
            throw new IllegalArgumentException("OptInTuple list for: " + methodName + " is null");

        return getOptInAssignmentRequest(entityId,optInTupleList, methodName);
    }
    /**
     * A null entity or ID list throws IllegalArgumentException naming the calling method.
     */
    private OptOutAssignmentRequest validateAndGetRequestForBL(EntityID entityId, List<Integer> optOutExperimentIdList, String methodName) throws IllegalArgumentException{
        if (entityId == null)
            throw new IllegalArgumentException("EntityId for: " + methodName + " is null");
        if (optOutExperimentIdList == null)
            throw new IllegalArgumentException("experimentIdList list for: " + methodName + " is null");
        return getOptOutAssignmentRequest(entityId, optOutExperimentIdList, methodName);
    }
    /**
     * Every tuple must name a cached experiment with API WL/BL enabled and a treatment ID from
     * that experiment's treatment list; the first failing tuple throws, so nothing is sent when
     * any tuple is invalid. An empty list is rejected.
     */
    private OptInAssignmentRequest getOptInAssignmentRequest(EntityID entityId, List<OptInTuple> optInTuples, String methodName) throws IllegalArgumentException {
        if (optInTuples.isEmpty())
            throw new IllegalArgumentException("Opt in Assignment List cannot be empty");
        IXPCacheManager cacheManager = IXPCacheManager.getInstance();
        Cache<Integer, Experiment> expCache = cacheManager.getExperimentCache();
        for (OptInTuple optInTuple : optInTuples) {
            Experiment experiment = expCache.getIfPresent(optInTuple.getExperimentId());
            if(experiment == null) {
                throw new IllegalArgumentException("Inactive experiment or Invalid experiment passed in to Opt-in request. Request: " + optInTuple);
            } else if (!experiment.isApiWLBLEnabled()) {
                throw new IllegalArgumentException("Dynamic WL/BL not enabled. Optin not supported on experiment: " + experiment.getId());
            } else if(experiment.getTreatmentList() == null || experiment.getTreatmentList().isEmpty()|| !checkValidTreatment(optInTuple.getTreatmentId(), experiment.getTreatmentList()))
                throw new IllegalArgumentException( "Invalid Opt In Assignment. Treatment is not valid");
        }

        return OptInAssignmentRequest.builder().userId(entityId.getID()).optInTuples(optInTuples).build();
    }
    /**
     * Removes duplicates while keeping first-seen order, e.g. [4, 2, 4] becomes [4, 2].
     */
    private OptOutAssignmentRequest getOptOutAssignmentRequest(EntityID entityId, List<Integer> experimentList, String methodName) {
        List<Integer> experimentIds = validateOptOutAssgmtRequest(entityId, experimentList,methodName);
        List<Integer> uniqueExperimentList = new ArrayList<>();
        Set<Integer> dedupedExptList = new HashSet<>();
        for (Integer expId : experimentIds) {
            if (!dedupedExptList.contains(expId)) {
                uniqueExperimentList.add(expId);
                dedupedExptList.add(expId);
            }
        }

        return OptOutAssignmentRequest.builder().userId(entityId.getID()).experimentList(uniqueExperimentList).build();
    }
    /**
     * Linear search of the experiment's treatments for the ID.
     */
    private boolean checkValidTreatment(int treatmentId, List<Treatment> treatmentList) {
        for (Treatment treatment : treatmentList) {
            if(treatmentId == treatment.getId())
                return true;
        }
        return false;
    }
    /**
     * Each ID must be non-null, at least 1, cached and API WL/BL enabled; the first failure throws
     * IllegalArgumentException. Duplicates pass here and are removed by the caller, which gets the
     * same list back.
     */
    private List<Integer> validateOptOutAssgmtRequest(EntityID entityId, List<Integer> experimentIdList, String methodName) throws IllegalArgumentException {
        if (experimentIdList.isEmpty()) {
            throw new IllegalArgumentException("experimentIdList cannot be empty");
        }
        IXPCacheManager cacheManager = IXPCacheManager.getInstance();
        Cache<Integer, Experiment> expCache = cacheManager.getExperimentCache();
        for (Integer experimentId : experimentIdList) {
            if (experimentId == null)
                throw new IllegalArgumentException("experimentId for: " + methodName + " is null");
            if (experimentId <= 0)
                throw new IllegalArgumentException("experimentId list for: " + methodName + " is less than 0");
            if (expCache.getIfPresent(experimentId) == null)
                throw new IllegalArgumentException("experiment: " + experimentId + "for: " + methodName + " not found");
            Experiment experiment = expCache.getIfPresent(experimentId);
            if(experiment.isApiWLBLEnabled() == false) {
                throw new IllegalArgumentException("Dynamic WL/BL not enabled. Optin not supported on experiment: " + experiment.getId());
            }
        }
        return experimentIdList;
    }
    /**
     * Single-experiment remote assignment: throws AssignmentException when no persistence service
     * exists, counts one remote assignment, records the result's flags in trackingData, and maps a
     * null result to NO_ASSIGNMENT_POSSIBLE_TRTMT, so it never returns null.
     */
    private Treatment addPersistentAssignment(final EntityID entityId, final int experimentId, final Map<String, Object> context, final AssignmentOptions assgmtOptions, final TrackingData trackingData, final String txId) throws AssignmentException {
        Treatment treatment = null;
        if (persistentAssignmentService != null) {
            treatment = persistentAssignmentService.getRemoteAssignment(entityId, experimentId, context, assgmtOptions, txId);
        } else {
            throw new AssignmentException("clientInfo=" + clientInfo + ", event=FETCH_AND_STORE_ASSIGNMENTS, "
                    + "message=PERSISTENCE_NOT_ENABLED_BUT_API_CALLED_IN_SDK");
        }
        monitoringService.monitorRemoteAssignmentCounts(1);
        if(treatment != null) {
            addFlagsForRemoteAssignment(treatment, trackingData);
        } else {
            treatment = ExperimentAssignmentImpl.NO_ASSIGNMENT_POSSIBLE_TRTMT;
        }
        return treatment;
    }

    /**
     * Records the remote treatment's qualification flags in trackingData's map, keyed by
     * experiment ID; a non-positive experiment ID adds nothing. A Treatment that is not a
     * TreatmentImpl throws ClassCastException at the cast.
     */
    private void addFlagsForRemoteAssignment(final Treatment treatment, final TrackingData trackingData) {
        if(treatment == null) {
            return;
        }
        Map<Integer, QualificationInfo> qualInfoMap = getQualificationInfoFromTrackingData(trackingData);
        int flags = 0;
        if(treatment.getExperimentId() > 0) {
            TreatmentImpl treatmentImpl = (TreatmentImpl)treatment;
            // Flag bits: 8192 API blacklist, 4096 API whitelist, 1024 persistent, 1 qualified, 2048 existing
            if(treatmentImpl.isAPIBL()) {
                flags = QualificationFlags.IS_IN_API_BL;
            }
            // Plain assignment, so when both BL and WL are set only the WL flag is kept; the flags
            // after this are OR-ed in.
            if(treatmentImpl.isAPIWL()) {
                flags = QualificationFlags.IS_IN_API_WL;
            }
            if(treatmentImpl.isPersistent()) {
                flags = updateFlag(flags, QualificationFlags.IS_PA);
            }
            // A positive treatment ID counts as qualified.
            if(treatment.getId() > 0) {
                flags = updateFlag(flags, QualificationFlags.QUALIFIED);
            }
            if(treatmentImpl.isExisting()) {
                flags = updateFlag(flags, QualificationFlags.IS_EXISTING_PA);
            }
            populateQualificationInfoMap(qualInfoMap, treatment.getExperimentId(), treatment.getExperimentVersion(), treatment, flags);
        }
    }

    /**
     * Creates and stores an empty map when trackingData has none, so later entries land in
     * trackingData itself.
     */
    private Map<Integer, QualificationInfo> getQualificationInfoFromTrackingData(final TrackingData trackingData) {
        Map<Integer, QualificationInfo> qualInfoMap = trackingData.getQualificationInfoMap();
        if(qualInfoMap == null) {
            qualInfoMap = new HashMap<Integer, QualificationInfo>();
            trackingData.setQualificationInfoMap(qualInfoMap);
        }
        return qualInfoMap;
    }

    /**
     * Adds a new entry with the flags, or ORs positive flags into an existing entry for the
     * experiment; a null treatment records treatment ID -1, and non-positive flags are stored as
     * 0.
     */
    private QualificationInfo populateQualificationInfoMap(Map<Integer, QualificationInfo> qualInfoMap,
                                                           int experimentId, int experimentVersion,
                                                           Treatment treatment, int flags) {

        QualificationInfo qualInfo = qualInfoMap.get(experimentId);
        int tid = treatment != null ? treatment.getId() : -1;
        if(qualInfo == null) {
            qualInfo = new QualificationInfo.Builder().withXid(experimentId).withEv(experimentVersion).withTid(tid).withFlags(flags > 0 ? flags : 0).build();
            qualInfoMap.put(experimentId, qualInfo);
        } else if(flags > 0){
            qualInfo.addFlag(flags);
        }
        return qualInfo;
    }

    /**
     * Returns a new set of the given IDs plus, for each cached experiment with a non-blank
     * dependency spec, the IDs DependencyProcessor lists for it; added IDs are not expanded again,
     * so only one level is followed.
     */
    Set<Integer> getDependentExpts(final List<Integer> filteredExptList) {
        Set<Integer> dependentExpts = new HashSet<Integer>();
        if (filteredExptList == null || filteredExptList.isEmpty()) {
            return dependentExpts;
        }
        IXPCacheManager cacheManager = IXPCacheManager.getInstance();
        Cache<Integer, Experiment> expCache = cacheManager.getExperimentCache();

        for (Integer expId : filteredExptList) {
            dependentExpts.add(expId);
            Experiment e = expCache.getIfPresent(expId);
            if (e != null) {
                String dependencySpec = e.getDependencySpec();
                if (StringUtils.isNotBlank(dependencySpec)) {
                    List<Integer> list = DependencyProcessor.processDependency(e).getDependentExperiments();
                    if (list != null && !list.isEmpty()) {
                        dependentExpts.addAll(list);
                    }
                }
            }
        }

        return dependentExpts;
    }

    /**
     * True only when options are non-null, remote assignments are allowed and persistent
     * assignments are included.
     */
    private boolean arePAsIncluded(final AssignmentOptions assgmtOptions) {
        if(assgmtOptions == null) {
            return false;
        } else if(assgmtOptions.areRemoteAssignmentsAllowed()) {
            return assgmtOptions.isIncludePersistentAssignments();
        } else {
            return false;
        }

    }

    /**
     * Same gating on areRemoteAssignmentsAllowed as arePAsIncluded, for dynamic WL/BL.
     */
    private boolean isDynamicWLBLAllowed(final AssignmentOptions assgmtOptions) {
        if(assgmtOptions != null && assgmtOptions.areRemoteAssignmentsAllowed()) {
            return assgmtOptions.isDynamicWLBLAllowed();
        } else {
            return false;
        }

    }

    /**
     * Same gating again, for fetching remote tagged-ID assignments.
     */
    private boolean shouldRemoteTaggedIdsBeFetched(final AssignmentOptions assgmtOptions) {
        if(assgmtOptions != null && assgmtOptions.areRemoteAssignmentsAllowed()) {
            return assgmtOptions.isIncludeRemoteTaggedIdAssignments();
        } else {
            return false;
        }

    }

    /**
     * Returns, rather than throws, the first problem found: shutdown, unless an init is running;
     * offline, unless an init is running or has failed, which keeps the remote-first path
     * reachable; or a missing or stopped pool. Null means the call may be queued.
     */
    private AssignmentException checkClientState() {
        if (this.isClientShutDown && !this.isClientInitializationInProgress) {
            return new AssignmentException("Cannot retrieve assignments. IXPClient is shutdown.");
        } else if (!this.isClientOnline && !this.isClientInitializationInProgress && !this.hasClientInitializationFailed) {
            return new AssignmentException("Cannot retrieve assignments. IXPClient is offline.");
        } else if (this.assignmentExecutor == null) {
            return new AssignmentException("Internal Error: Cannot retrieve assignments. Assignment executor scheduler is null.");
        } else if (this.assignmentExecutor.isShutdown() || this.assignmentExecutor.isTerminated()) {
            return new AssignmentException("Internal Error: Cannot retrieve assignments. Assignment executor scheduler is shutdown or terminated.");
        }
        return null;
    }

    /**
     * Always equals flags | flag, since 0 | flag is flag.
     */
    private int updateFlag(int flags, int flag) {
        if(flags == 0) {
            return flag;
        }
        return flags | flag;
    }
}
