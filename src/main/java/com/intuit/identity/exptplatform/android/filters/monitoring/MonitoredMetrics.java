/*
 * Enumerates the metrics the SDK reports to monitoring, grouped by phase: initialization, cache
 * refresh, tag retrieval, assignment requests, remote and local evaluation, tracking and
 * monitoring itself. Each constant pairs a dot-separated metric name with a human-readable
 * description, and toString returns the name, so concatenating INIT_NETWORK_TIME yields
 * network.time.init. Prefixes mark the kind of value: error. and success. for outcomes,
 * network.time. and time. for durations, while most counts and sizes start with their area, as in
 * init.experiment.count. The nested Keys enum names metric attributes and likewise prints its
 * short string.
 */
package com.intuit.identity.exptplatform.android.filters.monitoring;

/**
 * Metrics which are sent to monitoring
 */
public enum MonitoredMetrics {
    // Initialization
    INIT_NETWORK_TIME("network.time.init", "Time taken to get data over the network to initialize SDK"),
    /**
     * Measures the whole initialization, while INIT_NETWORK_TIME covers only the network part, as
     * their descriptions state.
     */
    INIT_TIME("time.init", "Time taken to initialize SDK"),
    INIT_SUCCESS("success.init", "Initialization successful"),
    INIT_FAILURE("error.init", "Initialization failed"),
    INIT_EXPTS_IN_BU_COUNT("init.bu.count", "number of BUs at init"),
    INIT_EXPT_COUNT("init.experiment.count", "Number of experiments received during init"),
    INIT_REMOVED_EXPT_COUNT("init.experiments.removed", "Number of experiments removed at init"),

    // Refresh Cache
    REFRESH_NETWORK_TIME("network.time.refresh", "Time taken to get data over the network to refresh SDK"),
    REFRESH_TIME("time.refresh", "Time taken to refresh SDK"),
    REFRESH_FAILURE("error.refresh", "Error during cache refresh"),
    REFRESH_SUCCESS("success.refresh", "Refresh successful"),
    REFRESH_EXPTS_IN_BU_COUNT("refresh.bu.count", "number of BUs at Refresh"),
    REFRESH_EXPT_COUNT("refresh.experiment.count", "Number of experiments received during refresh"),
    REFRESH_REMOVED_EXPT_COUNT("refresh.experiments.removed", "Number of experiments removed at refresh"),

    // Tagged ID
    GET_TAGS_TIME("network.time.gettags", "Time taken to get Tags from IXP Backend"),
    GET_TAGS_FAILURE("error.gettags", "Error during Get Tags call"),
    GET_TAGS_SUCCESS("success.gettags", "Get Tags call successful"),
    TREATMENT_WL_SIZE("treatment.wl.size", "number of IDs in WL"),
    TREATMENT_BL_SIZE("treatment.bl.size", "number of IDs in BL"),
    TAGGED_ID_WL_SIZE("tagged.wl.size", "number of IDs cached in WL Tagged ID list"),
    TAGGED_ID_BL_SIZE("tagged.bl.size", "number of IDs cached in BL Tagged ID list"),

    // Assignment Types [Assignment API, assignment type count ]
    ASSIGNMENT_TYPE_ID("assignment.type.id", "assignment by ID count"),
    ASSIGNMENT_TYPE_IDS("assignment.type.ids", "assignment by filter - ids count"),
    ASSIGNMENT_TYPE_LABEL("assignment.type.label", "assignment by filter -label count"),
    ASSIGNMENT_TYPE_APP("assignment.type.app", "assignment by filter - app count"),
    ASSIGNMENT_TYPE_COUNTRY("assignment.type.country", "assignment by filter -country count"),
    ASSIGNMENT_TIME("time.assignments", "time taken for assignment(s)"),

    /**
     * These mirror the ASSIGNMENT_ constants under firstassignment. and time.first. names, so
     * first assignment requests are reported apart from the general ones.
     */
    FIRST_ASSIGNMENT_TYPE_ID("firstassignment.type.id", "first assignment by ID count"),
    FIRST_ASSIGNMENT_TYPE_IDS("firstassignment.type.ids", "first assignment by filter - ids count"),
    FIRST_ASSIGNMENT_TYPE_LABEL("firstassignment.type.label", "first assignment by filter -label count"),
    FIRST_ASSIGNMENT_TYPE_APP("firstassignment.type.app", "first assignment by filter - app count"),
    FIRST_ASSIGNMENT_TYPE_COUNTRY("firstassignment.type.country", "first assignment by filter - country count"),
    FIRST_ASSIGNMENT_TIME("time.first.assignments", "first time taken for assignment(s)"),

    SESSION_TIME("session.time", "time taken for the IXPClient session"),

    // Remote Service
    REMOTE_FETCH_ERROR("error.remote.pas.fetch", "Error in retrieving assignments remotely"),
    REMOTE_FETCH_SUCCESS("success.remote.pas.fetch", "Success in retrieving remote assignments"),
    REMOTE_FETCH_TIME("network.time.remote.pas", "time taken to fetch assignments remotely"),
    /**
     * Together with LOCAL_ASSGMNT_SIZE below, this splits evaluated experiments between the remote
     * service and local evaluation.
     */
    PAS_REMOTE_ASSGMNT_SIZE("remote.pas.assignment.size", "number of evaluated by remote service"),

    // Local
    LOCAL_ASSGMNT_SIZE("assignments.local.size", "number of experiments evaluated locally"),
    SEG_PARSE_ERROR("error.seg.parse", "Error parsing segmentation rule"),
    SEG_EVAL_ERROR("error.seg.eval", "Error evaluating segmentation rule"),
    DEP_PARSE_ERROR("error.dep.parse", "Error parsing Dependency rule"),
    DEP_EVAL_ERROR("error.dep.eval", "Error evaluating Dependency rule"),

    // Tracking Events
    TRACKING_EMPTY_PAYLOAD("error.tracking.empty.payload", "Sending empty payload"),
    TRACKING_QUEUE_SIZE("tracking.queue.size", "size of the tracking queue"),
    TRACKING_FLUSH_SUCCESS("success.tracking.flush", "success flushing tracking queue"),
    TRACKING_NETWORK_TIME("network.time.tracking", "time taken to send tracking data over the wire"),
    TRACKING_FLUSH_FAILURE("error.tracking.flush", "failed to flush tracking queue"),
    /**
     * Counts flushes triggered outside the scheduled interval; it carries neither the error. nor
     * the success. prefix.
     */
    TRACKING_UNSCHEDULED_FLUSH("tracking.unscheduled.flush", "full flush event occurred outside scheduled interval"),
    TRACKING_ASSIGNMENT_DESERIALIZATION_ERROR("error.assignment.tracking.assignment.payload", "Error in de-serializing assignment tracking payload"),
    TRACKING_EVENT_DESERIALIZATION_ERROR("error.tracking.event.payload", "Error in de-serializing event tracking payload"),

    // Monitoring Metrics
    MONITORING_NETWORK_TIME("network.time.monitoring", "time taken to send monitoring events over the wire and back"),
    MONITORING_FAILURE("error.monitoring", "Errors happened while posting monitor events"),
    MONITORING_SUCCESS("success.monitoring", "Success while posting monitor events");

    /**
     * Enum keys for metric attributes
     */
    public enum Keys {
        /**
         * Each key's string is the attribute name, for example endpoint, not the constant name
         * INIT_ENDPOINT.
         */
        INIT_ENDPOINT("endpoint"),
        INIT_CONTENT("content"),
        INIT_STATUS("initStatus");

        private String description;

         Keys(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            // Returns the attribute name, so a key can be used directly where a string attribute
            // name is built.
            return this.description;
        }
    }

    /**
     * metricName is what toString returns; description is kept for readers and has no getter in
     * this enum.
     */
    String metricName;
    String description;

    MonitoredMetrics(String metricName, String description) {
        this.metricName = metricName;
        this.description = description;
    }

    /**
     * String conversion of a constant gives the reported name, for example error.refresh for
     * REFRESH_FAILURE.
     */
    @Override
    public String toString() {
        return metricName;
    }
}
