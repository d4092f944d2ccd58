/*
 * Collects SDK health metrics as timestamped events in an in-memory queue and sends them in
 * batches as a JSON array to a monitoring endpoint. Callers take the single shared instance and
 * call init with the endpoint and client info, then call the monitor methods. Until init succeeds
 * with a non-null URI, every monitor call returns without doing anything. Each monitor method
 * builds one or more events through getSdkEvent and getTagsAsList, adds them to the shared queue,
 * then calls flush. flush drains the queue and hands the batch to a two-thread executor once
 * fifteen events have built up, or at once when the flush is forced. Posting goes through the
 * monitoring HTTP client, wrapped in a Failsafe retry policy and circuit breaker when those are
 * set.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.exceptions.IXPTrackingServiceException;
import com.intuit.identity.exptplatform.android.filters.monitoring.MonitoredMetrics;
import com.intuit.identity.exptplatform.android.filters.monitoring.SDKEvent;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;
import com.intuit.identity.exptplatform.assignment.tracking.QualificationInfo;
import com.intuit.identity.exptplatform.assignment.tracking.TrackingData;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

public class MonitoringService {

	/**
	 * Passed to flush: true sends whatever is queued regardless of count, false waits for the
	 * FLUSH_SIZE threshold.
	 */
	static final boolean FORCE_FLUSH = true;
	static final boolean DO_NOT_FORCE_FLUSH = false;
	
	public static final String PREFIX = "android.";

	/**
	 * Created eagerly when the class loads, and getInstance always returns this object, so the
	 * state set by init is shared by every caller.
	 */
	private static MonitoringService s_instance = new MonitoringService();
	/**
	 * Value stored in success and failure count events; each such event counts one occurrence, and
	 * the metric name, not the value, tells success from failure.
	 */
	private static long SUCCESS = 1L;
	private static long FAILURE = 1L;
	/**
	 * Batch threshold for non-forced flushes, checked after each add: with fourteen events queued,
	 * the fifteenth add makes size 15, which is not below 15, so the batch is sent.
	 */
	private static int FLUSH_SIZE = 15;
	
	private String SERVICE_NAME = "MonitoringService";
	
	URI monitoringURI;
	ClientInfo clientInfo;
	/**
	 * Built once in init as "clientInfo=name:version" and placed first in every event's tag list.
	 */
	String clientInfoTag;
	/**
	 * Buffer shared between the monitor methods, which add to it, and flush, which empties it;
	 * init replaces it with a new empty queue.
	 */
	LinkedBlockingQueue<SDKEvent> monitoringEvents;
	private HttpClient.MonitoringHttpClient monitoringHttpClient;
	ExecutorService executor;
	private CircuitBreaker circuitBreaker;
	private RetryPolicy retryPolicy;

	private boolean unitTestingMode = false;
	/**
	 * Gate checked by every monitor method and by flush; it is true only after init received a
	 * non-null URI.
	 */
	private boolean isInitComplete;
	
	public static MonitoringService getInstance(){
		return s_instance;
	}
	
	/**
	 * Stores the unit testing flag first, because the six-argument init never touches it. In unit
	 * testing mode the calls to flush(!unitTestingMode) stop forcing sends, so those events wait
	 * in the queue for the size threshold.
	 */
	void init(ClientInfo clientInfo, URI monitoringUrl, 
	                int monitoringConnectionTimeout, int monitoringReadTimeout, int maxHttpConnections, RetryProperties retryProperties, boolean isUnitTestingMode) {
	    unitTestingMode = isUnitTestingMode;
	    init(clientInfo, monitoringUrl, monitoringConnectionTimeout, monitoringReadTimeout, maxHttpConnections, retryProperties);
	}

	void init(ClientInfo clientInfo, URI monitoringUrl, 
                int monitoringConnectionTimeout, int monitoringReadTimeout, int maxHttpConnections, RetryProperties retryProperties) {

		monitoringURI = monitoringUrl;
		// With no endpoint, this returns before the queue, client and executor are created,
		// leaving them null; isInitComplete stays false, so no monitor method reaches them.
		if(monitoringURI == null) {
			isInitComplete = false;
			return;
		}
		// A null client info becomes name "Unknown" and version "0.0", which gives the tag
		// "clientInfo=Unknown:0.0".
		this.clientInfo = clientInfo == null ?  new ClientInfo("Unknown", "0.0") : clientInfo;
		clientInfoTag = "clientInfo=" + this.clientInfo.getName() + ":" + this.clientInfo.getVersion();
		monitoringEvents = new LinkedBlockingQueue<SDKEvent>();
		monitoringHttpClient = new HttpClient.MonitoringHttpClient(this.clientInfo, monitoringURI,
		                                                monitoringConnectionTimeout, monitoringReadTimeout, maxHttpConnections);
		// Two worker threads, so up to two batches can be posted at once, and they may finish in
		// either order.
		executor = Executors.newFixedThreadPool(2);
		isInitComplete = true;
		
		// The gate flag is set before these two fields are assigned; flush posts directly only
		// when both are null. The retry policy is given IXPTrackingServiceException as its
		// exception class list, the checked exception the post callable declares.
		circuitBreaker = IXPFailsafe.getCircuitBreaker(this.clientInfo, retryProperties, SERVICE_NAME);
		retryPolicy = IXPFailsafe.getRetryPolicy(retryProperties, Arrays.asList(new Class[] {IXPTrackingServiceException.class }));
	}

	/**
	 * executor is null if init never ran or got a null URI, hence the check. After shutdown,
	 * already submitted batches still run, but new submissions are rejected inside flush and their
	 * drained events are lost.
	 */
	public void shutdown(){
		if(executor != null){
			executor.shutdown();
		}
	}

	/**
	 * An INIT call type records INIT_NETWORK_TIME, and any other call type records
	 * REFRESH_NETWORK_TIME. Only the first map of optionalTags is used.
	 */
	void monitorMetadataNetworkTime(long totalTime, HttpClient.CALL_TYPE callType, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = (callType == HttpClient.CALL_TYPE.INIT) ? getSdkEvent(MonitoredMetrics.INIT_NETWORK_TIME, totalTime, readTags(optionalTags)) : 
			getSdkEvent(MonitoredMetrics.REFRESH_NETWORK_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Same INIT/refresh split as the other metadata methods, recording a single failure count.
	 */
	void monitorMetadataFailure(HttpClient.CALL_TYPE callType, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = (callType == HttpClient.CALL_TYPE.INIT) ? getSdkEvent(MonitoredMetrics.INIT_FAILURE, FAILURE, readTags(optionalTags)) : 
			getSdkEvent(MonitoredMetrics.REFRESH_FAILURE, FAILURE, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Same INIT/refresh split, but this one forces a flush, so everything queued so far is sent at
	 * once, not just this event.
	 */
	void monitorMetadataTime(long totalTime, HttpClient.CALL_TYPE callType, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = (callType == HttpClient.CALL_TYPE.INIT) ? getSdkEvent(MonitoredMetrics.INIT_TIME, totalTime, readTags(optionalTags)) : 
			getSdkEvent(MonitoredMetrics.REFRESH_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(FORCE_FLUSH);
	}

	/**
	 * Records a single success count under INIT_SUCCESS or REFRESH_SUCCESS and waits for the batch
	 * threshold.
	 */
	void monitorMetadataSuccess(HttpClient.CALL_TYPE callType, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = (callType == HttpClient.CALL_TYPE.INIT) ? getSdkEvent(MonitoredMetrics.INIT_SUCCESS, SUCCESS, readTags(optionalTags)) : 
			getSdkEvent(MonitoredMetrics.REFRESH_SUCCESS, SUCCESS, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * On refresh, hands off entirely to monitorExperimentCountByBUAtRefresh. On init, queues the
	 * experiment count and removed count events with the same tag list, plus one
	 * INIT_EXPTS_IN_BU_COUNT event per key of exptCountsPerBU. For example, {"A":3,"B":5} gives
	 * four events, the last two tagged BU_NAME=A with value 3 and BU_NAME=B with value 5.
	 */
	void monitorCountsAfterInitOrRefresh(boolean isInit, long exptCount, long removedExptCount, 
	                Map<String, Integer> exptCountsPerBU, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		if (!isInit){
			monitorExperimentCountByBUAtRefresh(exptCount, removedExptCount, exptCountsPerBU, optionalTags);
			return;
		}
		Map<String, String> tags = (optionalTags == null || optionalTags.length == 0) ? null : optionalTags[0];
		List<String> metricTags = getTagsAsList(tags);
		monitoringEvents.add(new SDKEvent(MonitoredMetrics.INIT_EXPT_COUNT.toString(), exptCount, System.currentTimeMillis(),
				clientInfo.getSDKIdentifier(), metricTags));
		monitoringEvents.add(new SDKEvent(MonitoredMetrics.INIT_REMOVED_EXPT_COUNT.toString(), removedExptCount, System.currentTimeMillis(),
				clientInfo.getSDKIdentifier(), metricTags));
		if (exptCountsPerBU != null && exptCountsPerBU.size() != 0){
			for (String bu : exptCountsPerBU.keySet()){
				// Copying the base list gives each per-key event only its own BU_NAME tag;
				// appending to metricTags itself would pile up every name across iterations.
				List<String> buTags = new ArrayList<String>(metricTags);
				buTags.add("BU_NAME=" + bu);
				monitoringEvents.add(new SDKEvent(MonitoredMetrics.INIT_EXPTS_IN_BU_COUNT.toString(), 
				                                  exptCountsPerBU.get(bu), System.currentTimeMillis(),
						clientInfo.getSDKIdentifier(), buTags));
			}
		}
		// Forced outside unit testing mode, so count snapshots leave as soon as they are recorded.
		flush(!unitTestingMode);
		return;
	}

	/**
	 * Tag lookup outcomes and timing share the normal batching path and are never forced.
	 */
	void monitorGetTagsFailure(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = getSdkEvent(MonitoredMetrics.GET_TAGS_FAILURE, FAILURE, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorGetTagsSuccess(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = getSdkEvent(MonitoredMetrics.GET_TAGS_SUCCESS, SUCCESS, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorGetTagsTime(long totalTime, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent event = getSdkEvent(MonitoredMetrics.GET_TAGS_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(event);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Queues both size events with the same tags, then checks the batch threshold once for the
	 * pair.
	 */
	void monitorTreatmentWLBLCounts(long wlSize, long blSize, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent wlEvent = getSdkEvent(MonitoredMetrics.TREATMENT_WL_SIZE, wlSize, readTags(optionalTags));
		monitoringEvents.add(wlEvent);
		SDKEvent blEvent = getSdkEvent(MonitoredMetrics.TREATMENT_BL_SIZE, blSize, readTags(optionalTags));
		monitoringEvents.add(blEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTaggedIdWLBLCounts(long wlSize, long blSize, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent wlEvent = getSdkEvent(MonitoredMetrics.TAGGED_ID_WL_SIZE, wlSize, readTags(optionalTags));
		monitoringEvents.add(wlEvent);
		SDKEvent blEvent = getSdkEvent(MonitoredMetrics.TAGGED_ID_BL_SIZE, blSize, readTags(optionalTags));
		monitoringEvents.add(blEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Forced outside unit testing mode, so a session's time goes out with whatever else is queued.
	 */
	void monitorSessionTime(long value, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.SESSION_TIME, value, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(!unitTestingMode);
	}

	/**
	 * Always queues FIRST_ASSIGNMENT_TIME, then maps assignmentType to one of five type events
	 * that also carry totalTime as their value. An unrecognised type adds no second event.
	 * assignmentType must be non-null because equals is called on it. For example, "BY_BU_LABEL"
	 * with 40 queues FIRST_ASSIGNMENT_TIME=40 and FIRST_ASSIGNMENT_TYPE_LABEL=40.
	 */
	void monitorFirstAssignmentTypeAndTime(long totalTime, String assignmentType, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent;
		sdkEvent = getSdkEvent(MonitoredMetrics.FIRST_ASSIGNMENT_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		// Cleared so that, when no branch matches, the null check below skips the add instead of
		// queuing the time event a second time.
		sdkEvent = null;
		if (assignmentType.equals("BY_ID")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.FIRST_ASSIGNMENT_TYPE_ID, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_FILT_IDS")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.FIRST_ASSIGNMENT_TYPE_IDS, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_LABEL")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.FIRST_ASSIGNMENT_TYPE_LABEL, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_FILT_APP")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.FIRST_ASSIGNMENT_TYPE_APP, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_FILT_COUNTRY")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.FIRST_ASSIGNMENT_TYPE_COUNTRY, totalTime, readTags(optionalTags));
		}
		if (null != sdkEvent) {
			monitoringEvents.add(sdkEvent); 
		}
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Same type mapping as monitorFirstAssignmentTypeAndTime, using the ASSIGNMENT_* metrics, but
	 * the flush is forced outside unit testing mode.
	 */
	void monitorAssignmentTypeAndTime(long totalTime, String assignmentType, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent;
		sdkEvent = getSdkEvent(MonitoredMetrics.ASSIGNMENT_TIME, totalTime, readTags(optionalTags)); 
		monitoringEvents.add(sdkEvent);
		sdkEvent = null;
		if (assignmentType.equals("BY_ID")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.ASSIGNMENT_TYPE_ID, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_FILT_IDS")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.ASSIGNMENT_TYPE_IDS, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_LABEL")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.ASSIGNMENT_TYPE_LABEL, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_FILT_APP")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.ASSIGNMENT_TYPE_APP, totalTime, readTags(optionalTags));
		} else if (assignmentType.equals("BY_BU_FILT_COUNTRY")) {
			sdkEvent = getSdkEvent(MonitoredMetrics.ASSIGNMENT_TYPE_COUNTRY, totalTime, readTags(optionalTags));
		}
		if (null != sdkEvent) {
			monitoringEvents.add(sdkEvent); 
		}
		flush(!unitTestingMode);
	}

	/**
	 * The count passed in is stored unchanged as the event value.
	 */
	void monitorRemoteAssignmentCounts(long cachedData, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.PAS_REMOTE_ASSGMNT_SIZE, cachedData, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorLocalAssignmentCount(long count, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.LOCAL_ASSGMNT_SIZE, count, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorRemoteAssignmentFailure(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.REMOTE_FETCH_ERROR, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorRemoteAssignmentTime(long totalTime, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.REMOTE_FETCH_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorRemoteAssignmenSuccess(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.REMOTE_FETCH_SUCCESS, SUCCESS, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorSegmentationParseError(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.SEG_PARSE_ERROR, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Queues one SEG_EVAL_ERROR event for each qualification info that has a positive experiment
	 * id and flag bit 0x8000 set, each event tagged with EXPT_ID. trackingData must be non-null.
	 * When the caller passed a tag map, EXPT_ID is written into that same map, which afterwards
	 * holds the last id.
	 */
	void monitorSegmentationEvaluationError(TrackingData trackingData, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent;
		Map<String, String> tags = readTags(optionalTags);
		Collection<QualificationInfo> qualificationInfos = trackingData.getQualificationInfos();
		if (null != qualificationInfos && !qualificationInfos.isEmpty()) {
			for (QualificationInfo qInfo : qualificationInfos) {
				if (null != qInfo && qInfo.getExperimentId() > 0
								&& (qInfo.getFlags() & 0x8000) == 0x8000) {
					if (null == tags) {
						tags = new HashMap<String, String>();
					}
					// One map is reused across iterations. The overwrite is fine because
					// getSdkEvent turns the map into a fresh string list at once, so ids 7 and
					// then 9 give events tagged EXPT_ID=7 and EXPT_ID=9.
					tags.put("EXPT_ID", "" + qInfo.getExperimentId());
					sdkEvent = getSdkEvent(MonitoredMetrics.SEG_EVAL_ERROR, FAILURE, tags);
					monitoringEvents.add(sdkEvent);
				}
			}
		}
		// Runs even when nothing matched; below the threshold it returns without sending.
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorDependencyParseError(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.DEP_PARSE_ERROR, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorDependencyEvaluationError(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.DEP_EVAL_ERROR, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * Tracking pipeline outcomes are reported here, each as a one-count or value event with the
	 * normal batching.
	 */
	void monitorTrackingFlushFailure(Map<String, String> ... optionalTags){
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_FLUSH_FAILURE, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingFlushSuccess(Map<String, String> ... optionalTags){
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_FLUSH_SUCCESS, SUCCESS, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingQueueSize(int queueSize, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_QUEUE_SIZE, queueSize, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingUnScheduledFlush(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_UNSCHEDULED_FLUSH, SUCCESS, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingNetworkTime(long totalTime, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_NETWORK_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingDeserializeErrors(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_ASSIGNMENT_DESERIALIZATION_ERROR, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingEventDeserializeErrors(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_EVENT_DESERIALIZATION_ERROR, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorTrackingEmptyPayload(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.TRACKING_EMPTY_PAYLOAD, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	/**
	 * The service's own send outcomes go into the same queue, so they travel with a later batch
	 * rather than on their own.
	 */
	void monitorMonitoringFailures(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.MONITORING_FAILURE, FAILURE, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorMonitoringTime(long totalTime, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.MONITORING_NETWORK_TIME, totalTime, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}

	void monitorMonitoringSuccess(Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		SDKEvent sdkEvent = getSdkEvent(MonitoredMetrics.MONITORING_SUCCESS, SUCCESS, readTags(optionalTags));
		monitoringEvents.add(sdkEvent);
		flush(DO_NOT_FORCE_FLUSH);
	}
	
	/**
	 * Refresh counterpart of the init branch of monitorCountsAfterInitOrRefresh, using the
	 * REFRESH_* metrics and the same per-key tag copying. Its only caller has already checked the
	 * gate.
	 */
	private void monitorExperimentCountByBUAtRefresh(long exptCount, long removedExptCount, Map<String, Integer> exptCountsPerBU, Map<String, String> ... optionalTags) {
		if (!isInitComplete) {
			return;
		}
		Map<String, String> tags = (optionalTags == null || optionalTags.length == 0) ? null : optionalTags[0];
		List<String> metricTags = getTagsAsList(tags);
		monitoringEvents.add(new SDKEvent(MonitoredMetrics.REFRESH_EXPT_COUNT.toString(), exptCount, System.currentTimeMillis(), 
				clientInfo.getSDKIdentifier(), metricTags));
		monitoringEvents.add(new SDKEvent(MonitoredMetrics.REFRESH_REMOVED_EXPT_COUNT.toString(), removedExptCount, System.currentTimeMillis(),
				clientInfo.getSDKIdentifier(), metricTags));
		if (exptCountsPerBU != null && exptCountsPerBU.size() != 0){
			for (String bu : exptCountsPerBU.keySet()){
				List<String> buTags = new ArrayList<String>(metricTags);
				buTags.add("BU_NAME=" + bu);
				monitoringEvents.add(new SDKEvent(MonitoredMetrics.REFRESH_EXPTS_IN_BU_COUNT.toString(), exptCountsPerBU.get(bu), System.currentTimeMillis(),
						clientInfo.getSDKIdentifier(), buTags));
			}
		}
		flush(!unitTestingMode);
		return;
	}



	/**
	 * Returns early when not initialised, or when the flush is not forced and fewer than
	 * FLUSH_SIZE events are queued. Otherwise it empties the queue into a batch and submits a
	 * posting task, and returns before any network work happens.
	 */
	private void flush(boolean forceFlush){
		// Captured so the anonymous task reads this instance's circuit breaker and retry policy
		// when it runs.
		MonitoringService ms = MonitoringService.this;
		
		if(!isInitComplete) return;
		if(!forceFlush && monitoringEvents.size() < FLUSH_SIZE) return;

		// The queue is emptied here on the caller's thread, so the threshold count starts again
		// from zero after each send.
		final List<SDKEvent> eventsList = new ArrayList<SDKEvent>(monitoringEvents.size());
		monitoringEvents.drainTo(eventsList);
		// A forced flush on an empty queue stops here without submitting a task.
		if (eventsList.isEmpty()) {
			return;
		}
		
		try{
		  executor.submit(new Callable<Boolean>(){
				
				// Does the actual work: serialises the batch with the shared Jackson mapper into a
				// JSON array and posts it. If serialisation throws, payload stays null, nothing is
				// posted and the call returns true.
				Callable<Boolean> callable = new Callable<Boolean>() {
					@Override
					public Boolean call() throws MalformedURLException,
							IXPTrackingServiceException {
						String payload = null;
						try {
							if (eventsList.size() > 0) {
								payload = JsonMapper.getJacksonMapperInstance().writeValueAsString(eventsList);
							}
						} catch (JsonProcessingException e) {
						}
						
						if(null != payload) {
	                        return monitoringHttpClient.postTrackingPayload(payload);
                        }
						return true;
					}
				};

				@Override
				public Boolean call() throws IXPException {
					try {
                        // With neither Failsafe object set, posts once directly; otherwise
                        // Failsafe runs the inner callable under the retry policy and circuit
                        // breaker. Any exception becomes a false result, and nothing in this class
                        // reads that result.
                        if(ms.circuitBreaker == null && ms.retryPolicy == null) return callable.call();
                        
                        return IXPFailsafe.getFailSafeConfiguration(ms.retryPolicy, ms.circuitBreaker).get(callable);
                    } catch (Exception e1) {
                        return false;
                    } 
				}
			});
		} catch(Exception e) {
		}
	}

	/**
	 * Stamps the event with the current wall-clock time in milliseconds and the client's SDK
	 * identifier; the metric's toString value becomes the event name.
	 */
	private SDKEvent getSdkEvent(MonitoredMetrics metric, long value, Map<String, String> tags) {
		List<String> metricTags = getTagsAsList(tags);
		return new SDKEvent(metric.toString(), value, System.currentTimeMillis(), 
				clientInfo.getSDKIdentifier(), metricTags);
	}

	/**
	 * Tag order is the client tag, then "UUID=" followed by the client uuid, then the caller's
	 * tags as key=value in map iteration order. For example, {"env":"qa"} with client "app"
	 * version "1.2" gives "clientInfo=app:1.2", the UUID tag, then "env=qa".
	 */
	private List<String> getTagsAsList(Map<String, String> tags) {
		List<String> list = new ArrayList<String>();
		list.add(clientInfoTag);
		list.add("UUID=" + clientInfo.getUuid());
		if(null != tags && tags.size() > 0) {
			for (String key : tags.keySet()) {
				list.add(key + "=" + tags.get(key));
			}
		}
		return list;
	}

	/**
	 * Only the first map counts and any further maps are ignored; no maps or a null array give
	 * null, which getTagsAsList treats as no extra tags.
	 */
	private Map<String, String> readTags(Map<String, String> ... optionalTags) {
		return (optionalTags == null || optionalTags.length == 0) ? null : optionalTags[0];
	}

	/**
	 * Returns the same name that init passes to the circuit breaker setup.
	 */
	@Override
	public String toString() {
		return SERVICE_NAME;
	}
}
