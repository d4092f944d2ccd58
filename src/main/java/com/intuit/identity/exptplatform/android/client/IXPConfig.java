/*
 * Holds the settings an experiment-platform Android client uses: environment, polling and flush
 * intervals, pluggable service objects, retry properties, per-service connect and read timeouts,
 * and remote URIs. Instances are made through the nested builder, either in code with builder()
 * and build() or by Jackson, because the class annotations route JSON keys to builder methods of
 * the same name. The builder records which optional values were given using $set flags. In
 * build(), it fills the rest from the static default methods at the bottom, then calls the private
 * constructor, which rejects null retry properties. After construction the object stays mutable
 * through its setters, and toBuilder() copies it back into a builder so a changed copy can be
 * derived.
 */
package com.intuit.identity.exptplatform.android.client;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.intuit.identity.exptplatform.android.constants.IXPConfigConstants;
import com.intuit.identity.exptplatform.android.engine.PersistentAssignmentService;
import com.intuit.identity.exptplatform.android.failsafe.DefaultClientInitRetryProperties;
import com.intuit.identity.exptplatform.android.failsafe.DefaultGetTagsRetryProperties;
import com.intuit.identity.exptplatform.android.failsafe.DefaultMonitoringServiceRetryProperties;
import com.intuit.identity.exptplatform.android.failsafe.DefaultPersistenceServiceRetryProperties;
import com.intuit.identity.exptplatform.android.failsafe.DefaultRefreshRetryProperties;
import com.intuit.identity.exptplatform.android.failsafe.DefaultTrackingServiceRetryProperties;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.TagDataService;
import com.intuit.identity.exptplatform.enums.ConfigEnvironmentEnum;

import java.net.URI;
import java.util.Objects;

@JsonPropertyOrder({
        "clientInfo", "environment", "pollForUpdates", "pollingInterval",
        "persistentAssignmentService", "experimentDataService", "experimentDataProvider",
        "trackingService", "flushMessagesInterval", "flushSize", "cacheScope", "cachingProvider", "remoteCachingURL",
        "disableCacheInitialization", "enableRetriesAndCircuitBreakers", "refreshRetryProperties",
        "clientInitializationRetryProperties", "trackingServiceRetryProperties",
        "persistenceServiceRetryProperties", "getTagsRetryProperties", "monitoringSvcRetryProperties",
        "dataServiceCXTimeout", "trackingSvcCXTimeout", "persistentAsgmtSvcCXTimeout", "tagDataSvcCXTTimeout",
        "dataServiceReadTimeout", "trackingServiceReadTimeOut", "persistentAsgmtSvcReadTimeout", "tagDataSvcReadTimeout",
        "logSegmentationEvalErrorsAsWarning"
})
@JsonDeserialize(builder = IXPConfig.IXPConfigBuilder.class)
@SuppressWarnings({"unused", "WeakerAccess"})
public class IXPConfig {
    // Monitoring service retry properties and URI
    RetryProperties monitoringServiceRetryProperties;
    URI monitoringURI;

    // No null check anywhere; stays null unless the builder's clientInfo(...) or setClientInfo was
    // called.
    ClientInfo clientInfo;

    // Environment a user wishes to use
    ConfigEnvironmentEnum environment;

    // Set this to true if you want the client to schedule polling for updates
    boolean pollForUpdates;

    // Interval where client should poll for updates
    int pollingInterval;

    //  Persistent Assignment Service
    PersistentAssignmentService persistentAssignmentService;

    // Remote Data Service
    ExperimentDataService experimentDataService;

    // Passed through unchecked from the builder; null unless supplied, and compared in equals
    // through its own equals method.
    TagDataService tagDataService;

    // Like tagDataService, held as given with no default and no null check.
    ExperimentDataProvider experimentDataProvider;

    // How often to flush messages to the tracking service
    int flushMessagesInterval;

    // Maximum number of messages to send per tracking service flush
    int flushSize;

    // Tracking service configuration
    TrackingService trackingService;

    // The builder has no default for this, so it is null unless cacheScope(...) was called or JSON
    // carried it.
    CacheScope cacheScope;

    // IXP Client Retry Properties
    boolean enableRetriesAndCircuitBreakers;
    // Never null right after construction: the constructor and setRefreshRetryProperties both
    // throw NullPointerException on null. When the builder was not given one, build() takes
    // DefaultRefreshRetryProperties.buildProperties().
    RetryProperties refreshRetryProperties;
    // Same non-null rule as refreshRetryProperties; the builder default comes from
    // DefaultClientInitRetryProperties.
    RetryProperties clientInitializationRetryProperties;
    // Same non-null rule; the builder default comes from DefaultTrackingServiceRetryProperties.
    RetryProperties trackingServiceRetryProperties;
    // Same non-null rule; the builder default comes from DefaultPersistenceServiceRetryProperties.
    RetryProperties persistenceServiceRetryProperties;
    // Checked non-null by the constructor, but setGetTagsRetryProperties accepts null; a null
    // stored that way reaches the constructor again if this object is copied through
    // toBuilder().build(), which then throws.
    RetryProperties getTagsRetryProperties;
    // Written by setMonitoringServiceRetryProperties and read by both
    // getMonitoringSvcRetryProperties and getMonitoringServiceRetryProperties, so those two
    // getters always agree.
    RetryProperties monitoringSvcRetryProperties;

    // Plain flag with no builder default beyond false.
    boolean isPersistenceApiEnabled;
    // Connect and Read Timeouts
    int dataServiceCXTimeout;
    // Each timeout below gets its IXPConfigConstants default in build() only if its builder setter
    // was never called. An explicit 0 is kept, because the $set flag decides, not the value.
    int tagDataSvcReadTimeout;
    int tagDataSvcCXTimeout;
    // Builder default is DEFAULT_TRACKINGSERVICE_CX_TIMEOUT; no range check is made here or in the
    // setter.
    int trackingSvcCXTimeout;
    int persistentAsgmtSvcCXTimeout;
    // Builder default is DEFAULT_DATASERVICE_READ_TIMEOUT.
    int dataServiceReadTimeout;

    // Spelled with a capital O in TimeOut, and the builder method and getter use the same
    // spelling, so JSON keys must match it.
    int trackingServiceReadTimeOut;

    // Builder default is DEFAULT_PAS_READ_TIMEOUT.
    int persistentAsgmtSvcReadTimeout;

    // URIs for the IXP remote services
    URI remoteExperimentDataServiceURI;
    // Like the other remote URIs, this is fixed when built: the builder's environment() copies it
    // from the environment only if it was still null. Later setEnvironment calls do not recompute
    // it.
    URI remoteExperimentPersistenceServiceURI;
    URI remoteCDNExperimentDataServiceURI;
    // Filled from environment.getTrackingServiceURI() by the builder when not given explicitly.
    URI remoteTrackingURI;
    URI remoteEventTrackingURI;
    // Defaults to true in build() unless the builder's enableCDN(...) was called.
    boolean enableCDN;
    // Defaults to true in build() unless the builder's enableOfflineRemoteAssignments(...) was
    // called.
    boolean enableOfflineRemoteAssignments;
    // Defaults to false. It is the one value that equals and hashCode both ignore, so two configs
    // differing only here compare equal.
    boolean logSegmentationEvalErrorsAsWarning;

    // Reads the same field as isLogSegmentationEvalErrorsAsWarning; the two always return the same
    // value.
    public boolean isSegmentationErrorsLoggedAsWarning() {
        return logSegmentationEvalErrorsAsWarning;
    }

    public ConfigEnvironmentEnum getEnvironment() {
        return environment;
    }

    // Replaces only the environment. The stored remote URIs stay as they were, unlike the
    // builder's environment(), which fills them. getTagDataServiceURI and getRemoteMonitoringURI
    // do follow the new value, because they read the environment on every call.
    public void setEnvironment(ConfigEnvironmentEnum environment) {
        this.environment = environment;
    }

    // The doubled get keeps the bean property name getTagsRetryProperties, which matches the
    // builder method Jackson calls when reading. Renaming it would break that pairing.
    public RetryProperties getGetTagsRetryProperties() {
        return getTagsRetryProperties;
    }

    // Returns the same field as getMonitoringServiceRetryProperties.
    public RetryProperties getMonitoringSvcRetryProperties() {
        return monitoringSvcRetryProperties;
    }

    public PersistentAssignmentService getPersistentAssignmentService() {
        return persistentAssignmentService;
    }

    public void setPersistentAssignmentService(PersistentAssignmentService persistentAssignmentService) {
        this.persistentAssignmentService = persistentAssignmentService;
    }

    public TagDataService getTagDataService() {
        return tagDataService;
    }

    // Computed from the environment on each call, not stored, so it tracks setEnvironment. It
    // returns null while the environment is null. @JsonIgnore keeps it out of written JSON, and
    // the builder has no matching method.
    @JsonIgnore
    public URI getTagDataServiceURI() {
        return environment == null ? null : environment.getTaggedIdURI();
    }

    // Accepts null, unlike setRefreshRetryProperties and the three other checked retry setters.
    public void setGetTagsRetryProperties(RetryProperties getTagsRetryProperties) {
        this.getTagsRetryProperties = getTagsRetryProperties;
    }

    public int getFlushSize() {
        return flushSize;
    }

    // No range check; zero or negative sizes are stored as given.
    public void setFlushSize(int flushSize) {
        this.flushSize = flushSize;
    }

    // This name matches the builder method logSegmentationEvalErrorsAsWarning, so it is the getter
    // whose JSON property reads back through the builder.
    public boolean isLogSegmentationEvalErrorsAsWarning() {
        return logSegmentationEvalErrorsAsWarning;
    }

    public boolean isPollForUpdates() {
        return pollForUpdates;
    }

    public boolean isPersistenceApiEnabled() {
        return isPersistenceApiEnabled;
    }

    // Builder default is 0; there is no substituted default for this interval.
    public int getPollingInterval() {
        return pollingInterval;
    }

    // Either the URI given to the builder or, if none, the one the builder's environment() copied.
    // It is null when neither happened.
    public URI getRemoteExperimentDataServiceURI() {
        return remoteExperimentDataServiceURI;
    }

    public URI getRemoteExperimentPersistenceServiceURI() {
        return remoteExperimentPersistenceServiceURI;
    }

    // Set either explicitly or from environment.getCDNDataServiceURI(); enableCDN is stored
    // separately and does not clear this.
    public URI getRemoteCDNExperimentDataServiceURI() {
        return remoteCDNExperimentDataServiceURI;
    }

    public ExperimentDataService getExperimentDataService() {
        return experimentDataService;
    }

    public ExperimentDataProvider getExperimentDataProvider() {
        return experimentDataProvider;
    }

    // Builder default is 0, like pollingInterval.
    public int getFlushMessagesInterval() {
        return flushMessagesInterval;
    }

    public URI getRemoteTrackingURI() {
        return remoteTrackingURI;
    }

    // Set either explicitly or from environment.getEventTrackingURI() in the builder.
    public URI getRemoteEventTrackingURI() {
        return remoteEventTrackingURI;
    }

    public TrackingService getTrackingService() {
        return trackingService;
    }

    public CacheScope getCacheScope() {
        return cacheScope;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    // True unless the builder was told otherwise.
    public boolean isEnableCDN() {
        return enableCDN;
    }

    public boolean isEnableOfflineRemoteAssignments() {
        return enableOfflineRemoteAssignments;
    }

    // False unless the builder was told otherwise.
    public boolean isEnableRetriesAndCircuitBreakers() {
        return enableRetriesAndCircuitBreakers;
    }

    public RetryProperties getRefreshRetryProperties() {
        return refreshRetryProperties;
    }

    public RetryProperties getClientInitializationRetryProperties() {
        return clientInitializationRetryProperties;
    }

    public RetryProperties getTrackingServiceRetryProperties() {
        return trackingServiceRetryProperties;
    }

    public RetryProperties getPersistenceServiceRetryProperties() {
        return persistenceServiceRetryProperties;
    }

    // Reads monitoringSvcRetryProperties, so it matches getMonitoringSvcRetryProperties and
    // ignores the separate monitoringServiceRetryProperties field.
    public RetryProperties getMonitoringServiceRetryProperties() {
        return monitoringSvcRetryProperties;
    }

    // Either the value given to the builder or IXPConfigConstants.DEFAULT_DATASERVICE_CX_TIMEOUT.
    public int getDataServiceCXTimeout() {
        return dataServiceCXTimeout;
    }

    public int getTrackingSvcCXTimeout() {
        return trackingSvcCXTimeout;
    }

    public int getPersistentAsgmtSvcCXTimeout() {
        return persistentAsgmtSvcCXTimeout;
    }

    public int getDataServiceReadTimeout() {
        return dataServiceReadTimeout;
    }

    // Either the value given to the builder or DEFAULT_TAGSERVICE_CX_TIMEOUT.
    public int getTagDataSvcCXTimeout() {
        return tagDataSvcCXTimeout;
    }

    public int getTagDataSvcReadTimeout() {
        return tagDataSvcReadTimeout;
    }

    public int getTrackingServiceReadTimeOut() {
        return trackingServiceReadTimeOut;
    }


    // Either the value given to the builder or DEFAULT_PAS_READ_TIMEOUT.
    public int getPersistentAsgmtSvcReadTimeout() {
        return persistentAsgmtSvcReadTimeout;
    }

    // Only changes the stored flag; nothing shown here starts or stops polling when it changes.
    public void setPollForUpdates(boolean pollForUpdates) {
        this.pollForUpdates = pollForUpdates;
    }

    // The field keeps the is prefix, so this setter assigns it without this.
    public void setPersistenceApiEnabled(boolean persistenceApiEnabled) {
        isPersistenceApiEnabled = persistenceApiEnabled;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    // Plain overwrite with no link to the environment; null is accepted and stored.
    public void setRemoteExperimentDataServiceURI(URI remoteExperimentDataServiceURI) {
        this.remoteExperimentDataServiceURI = remoteExperimentDataServiceURI;
    }

    public void setRemoteExperimentPersistenceServiceURI(URI remoteExperimentPersistenceServiceURI) {
        this.remoteExperimentPersistenceServiceURI = remoteExperimentPersistenceServiceURI;
    }

    public void setRemoteCDNExperimentDataServiceURI(URI remoteCDNExperimentDataServiceURI) {
        this.remoteCDNExperimentDataServiceURI = remoteCDNExperimentDataServiceURI;
    }

    // Replaces the service object; equals and hashCode change with it, so avoid this while the
    // config is a key in a hash-based collection.
    public void setExperimentDataService(ExperimentDataService experimentDataService) {
        this.experimentDataService = experimentDataService;
    }

    public void setExperimentDataProvider(ExperimentDataProvider experimentDataProvider) {
        this.experimentDataProvider = experimentDataProvider;
    }

    // No range check; the value is stored as given.
    public void setFlushMessagesInterval(int flushMessagesInterval) {
        this.flushMessagesInterval = flushMessagesInterval;
    }

    public void setRemoteTrackingURI(URI remoteTrackingURI) {
        this.remoteTrackingURI = remoteTrackingURI;
    }

    public void setRemoteEventTrackingURI(URI remoteEventTrackingURI) {
        this.remoteEventTrackingURI = remoteEventTrackingURI;
    }

    public void setTrackingService(TrackingService trackingService) {
        this.trackingService = trackingService;
    }

    // Stores into monitoringSvcRetryProperties, the field both monitoring getters read. Null is
    // accepted here, although the constructor rejects it.
    public void setMonitoringServiceRetryProperties(RetryProperties monitoringServiceRetryProperties) {
        this.monitoringSvcRetryProperties = monitoringServiceRetryProperties;
    }

    // No range check; the value is stored as given.
    public void setTagDataSvcCXTimeout(int tagDataSvcCXTimeout) {
        this.tagDataSvcCXTimeout = tagDataSvcCXTimeout;
    }

    public void setTagDataSvcReadTimeout(int tagDataSvcReadTimeout) {
        this.tagDataSvcReadTimeout = tagDataSvcReadTimeout;
    }

    // Unchecked replace, like the other service setters.
    public void setTagDataService(TagDataService tagDataService) {
        this.tagDataService = tagDataService;
    }

    public void setLogSegmentationEvalErrorsAsWarning(boolean logSegmentationEvalErrorsAsWarning) {
        this.logSegmentationEvalErrorsAsWarning = logSegmentationEvalErrorsAsWarning;
    }

    // Derived on each call from the current environment, null when it is null. Like
    // getTagDataServiceURI, it is excluded from written JSON and has no builder counterpart.
    @JsonIgnore
    public URI getRemoteMonitoringURI() {
        return environment == null ? null : environment.getMonitoringURI();
    }

    public void setCacheScope(CacheScope cacheScope) {
        this.cacheScope = cacheScope;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setEnableCDN(boolean enableCDN) {
        this.enableCDN = enableCDN;
    }

    public void setEnableOfflineRemoteAssignments(boolean enableOfflineRemoteAssignments) {
        this.enableOfflineRemoteAssignments = enableOfflineRemoteAssignments;
    }

    public void setEnableRetriesAndCircuitBreakers(boolean enableRetriesAndCircuitBreakers) {
        this.enableRetriesAndCircuitBreakers = enableRetriesAndCircuitBreakers;
    }

    // The check comes before the assignment, so a null argument throws and leaves the previous,
    // non-null value in place.
    public void setRefreshRetryProperties(RetryProperties refreshRetryProperties) {
        if (refreshRetryProperties == null) {
            throw new NullPointerException("refreshRetryProperties");
        }
        this.refreshRetryProperties = refreshRetryProperties;
    }

    // Same guard as setRefreshRetryProperties; a null leaves the old value untouched.
    public void setClientInitializationRetryProperties(RetryProperties clientInitializationRetryProperties) {
        if (clientInitializationRetryProperties == null) {
            throw new NullPointerException("clientInitializationRetryProperties");
        }
        this.clientInitializationRetryProperties = clientInitializationRetryProperties;
    }

    // Same guard; a null throws before the field changes.
    public void setTrackingServiceRetryProperties(RetryProperties trackingServiceRetryProperties) {
        if (trackingServiceRetryProperties == null) {
            throw new NullPointerException("trackingServiceRetryProperties");
        }
        this.trackingServiceRetryProperties = trackingServiceRetryProperties;
    }

    // Same guard; a null throws before the field changes.
    public void setPersistenceServiceRetryProperties(RetryProperties persistenceServiceRetryProperties) {
        if (persistenceServiceRetryProperties == null) {
            throw new NullPointerException("persistenceServiceRetryProperties");
        }
        this.persistenceServiceRetryProperties = persistenceServiceRetryProperties;
    }

    // Stored without a range check; a negative or zero timeout is kept as given.
    public void setDataServiceCXTimeout(int dataServiceCXTimeout) {
        this.dataServiceCXTimeout = dataServiceCXTimeout;
    }

    public void setTrackingSvcCXTimeout(int trackingSvcCXTimeout) {
        this.trackingSvcCXTimeout = trackingSvcCXTimeout;
    }

    public void setPersistentAsgmtSvcCXTimeout(int persistentAsgmtSvcCXTimeout) {
        this.persistentAsgmtSvcCXTimeout = persistentAsgmtSvcCXTimeout;
    }

    public void setDataServiceReadTimeout(int dataServiceReadTimeout) {
        this.dataServiceReadTimeout = dataServiceReadTimeout;
    }

    // Spelling matches the field and getter, TimeOut with a capital O.
    public void setTrackingServiceReadTimeOut(int trackingServiceReadTimeOut) {
        this.trackingServiceReadTimeOut = trackingServiceReadTimeOut;
    }

    public void setPersistentAsgmtSvcReadTimeout(int persistentAsgmtSvcReadTimeout) {
        this.persistentAsgmtSvcReadTimeout = persistentAsgmtSvcReadTimeout;
    }

    // Lists every field assigned by the constructor, including service objects through their own
    // toString and the segmentation flag under the shorter label segmentationEvalErrorsAsWarning.
    @Override
    public String toString() {
        return "IXPConfig{" +
                "environment=" + environment +
                ", persistentAssignmentService=" + persistentAssignmentService +
                ", tagDataService=" + tagDataService +
                ", flushSize=" + flushSize +
                ", pollForUpdates=" + pollForUpdates +
                ", isPersistenceApiEnabled=" + isPersistenceApiEnabled +
                ", pollingInterval=" + pollingInterval +
                ", remoteExperimentDataServiceURI=" + remoteExperimentDataServiceURI +
                ", remoteExperimentPersistenceServiceURI=" + remoteExperimentPersistenceServiceURI +
                ", remoteCDNExperimentDataServiceURI=" + remoteCDNExperimentDataServiceURI +
                ", experimentDataService=" + experimentDataService +
                ", experimentDataProvider=" + experimentDataProvider +
                ", flushMessagesInterval=" + flushMessagesInterval +
                ", remoteTrackingURI=" + remoteTrackingURI +
                ", remoteEventTrackingURI=" + remoteEventTrackingURI +
                ", trackingService=" + trackingService +
                ", cacheScope=" + cacheScope +
                ", clientInfo=" + clientInfo +
                ", enableCDN=" + enableCDN +
                ", enableOfflineRemoteAssignments=" + enableOfflineRemoteAssignments +
                ", enableRetriesAndCircuitBreakers=" + enableRetriesAndCircuitBreakers +
                ", getTagsRetryProperties=" + getTagsRetryProperties +
                ", monitoringSvcRetryProperties=" + monitoringSvcRetryProperties +
                ", refreshRetryProperties=" + refreshRetryProperties +
                ", clientInitializationRetryProperties=" + clientInitializationRetryProperties +
                ", trackingServiceRetryProperties=" + trackingServiceRetryProperties +
                ", persistenceServiceRetryProperties=" + persistenceServiceRetryProperties +
                ", tagDataSvcCXTimeout=" + tagDataSvcCXTimeout +
                ", tagDataSvcReadTimeout=" + tagDataSvcReadTimeout +
                ", dataServiceCXTimeout=" + dataServiceCXTimeout +
                ", trackingSvcCXTimeout=" + trackingSvcCXTimeout +
                ", persistentAsgmtSvcCXTimeout=" + persistentAsgmtSvcCXTimeout +
                ", dataServiceReadTimeout=" + dataServiceReadTimeout +
                ", trackingServiceReadTimeOut=" + trackingServiceReadTimeOut +
                ", persistentAsgmtSvcReadTimeout=" + persistentAsgmtSvcReadTimeout +
                ", segmentationEvalErrorsAsWarning=" + logSegmentationEvalErrorsAsWarning +
                '}';
    }

    // Only build() calls this, and it passes arguments by position. Many neighbours share a type,
    // for example tagDataSvcReadTimeout before tagDataSvcCXTimeout, so a swapped argument still
    // compiles and silently crosses values; keep build() in the same order. Except for the six
    // retry properties, references are stored unchecked.
    private IXPConfig(ClientInfo clientInfo, ConfigEnvironmentEnum environment, boolean pollForUpdates,
                      int pollingInterval, PersistentAssignmentService persistentAssignmentService,
                      ExperimentDataService experimentDataService,
                      ExperimentDataProvider experimentDataProvider, int flushMessagesInterval, int flushSize,
                      TrackingService trackingService, TagDataService tagDataService, CacheScope cacheScope,
                      boolean enableRetriesAndCircuitBreakers, RetryProperties refreshRetryProperties,
                      RetryProperties clientInitializationRetryProperties,
                      RetryProperties trackingServiceRetryProperties,
                      RetryProperties persistenceServiceRetryProperties,
                      RetryProperties getTagsRetryProperties,
                      RetryProperties monitoringSvcRetryProperties,
                      int dataServiceCXTimeout,
                      int trackingSvcCXTimeout,
                      int persistentAsgmtSvcCXTimeout,
                      int dataServiceReadTimeout,
                      int trackingServiceReadTimeOut,
                      int persistentAsgmtSvcReadTimeout,
                      int tagDataSvcReadTimeout,
                      int tagDataSvcCXTimeout,
                      boolean isPersistenceApiEnabled,
                      URI remoteExperimentDataServiceURI,
                      URI remoteExperimentPersistenceServiceURI,
                      URI remoteCDNExperimentDataServiceURI,
                      URI remoteTrackingURI,
                      URI remoteEventTrackingURI,
                      boolean enableCDN,
                      boolean enableOfflineRemoteAssignments,
                      boolean segmentationEvalErrorsAsWarning) {

        // All six checks run before any field is set, and the first null found names itself in the
        // exception message. For example, refreshRetryProperties(null) on the builder makes
        // build() throw NullPointerException("refreshRetryProperties").
        if (refreshRetryProperties == null) {
            throw new NullPointerException("refreshRetryProperties");
        }

        if (clientInitializationRetryProperties == null) {
            throw new NullPointerException("clientInitializationRetryProperties");
        }

        if (trackingServiceRetryProperties == null) {
            throw new NullPointerException("trackingServiceRetryProperties");
        }

        if (persistenceServiceRetryProperties == null) {
            throw new NullPointerException("persistenceServiceRetryProperties");
        }

        if(getTagsRetryProperties == null) {
            throw new NullPointerException("getTagsRetryProperties");
        }

        if(monitoringSvcRetryProperties == null) {
            throw new NullPointerException("monitoringSvcRetryProperties");
        }

        // The last parameter, segmentationEvalErrorsAsWarning, lands in
        // logSegmentationEvalErrorsAsWarning; the name differs from the field.
        this.clientInfo = clientInfo;
        this.environment = environment;
        this.pollForUpdates = pollForUpdates;
        this.pollingInterval = pollingInterval;
        this.persistentAssignmentService = persistentAssignmentService;
        this.experimentDataService = experimentDataService;
        this.tagDataService = tagDataService;
        this.experimentDataProvider = experimentDataProvider;
        this.flushMessagesInterval = flushMessagesInterval;
        this.flushSize = flushSize;
        this.trackingService= trackingService;
        this.cacheScope = cacheScope;
        this.enableRetriesAndCircuitBreakers = enableRetriesAndCircuitBreakers;
        this.refreshRetryProperties = refreshRetryProperties;
        this.clientInitializationRetryProperties = clientInitializationRetryProperties;
        this.trackingServiceRetryProperties = trackingServiceRetryProperties;
        this.persistenceServiceRetryProperties = persistenceServiceRetryProperties;
        this.getTagsRetryProperties = getTagsRetryProperties;
        this.monitoringSvcRetryProperties = monitoringSvcRetryProperties;
        this.isPersistenceApiEnabled = isPersistenceApiEnabled;
        this.dataServiceCXTimeout = dataServiceCXTimeout;
        this.tagDataSvcReadTimeout = tagDataSvcReadTimeout;
        this.tagDataSvcCXTimeout = tagDataSvcCXTimeout;
        this.trackingSvcCXTimeout = trackingSvcCXTimeout;
        this.persistentAsgmtSvcCXTimeout = persistentAsgmtSvcCXTimeout;
        this.dataServiceReadTimeout = dataServiceReadTimeout;
        this.trackingServiceReadTimeOut = trackingServiceReadTimeOut;
        this.persistentAsgmtSvcReadTimeout = persistentAsgmtSvcReadTimeout;
        this.remoteExperimentDataServiceURI = remoteExperimentDataServiceURI;
        this.remoteExperimentPersistenceServiceURI = remoteExperimentPersistenceServiceURI;
        this.remoteCDNExperimentDataServiceURI = remoteCDNExperimentDataServiceURI;
        this.remoteTrackingURI = remoteTrackingURI;
        this.remoteEventTrackingURI = remoteEventTrackingURI;
        this.enableCDN = enableCDN;
        this.enableOfflineRemoteAssignments = enableOfflineRemoteAssignments;
        this.logSegmentationEvalErrorsAsWarning = segmentationEvalErrorsAsWarning;
    }

    // With an empty prefix, Jackson maps each JSON key to the builder method of exactly that name,
    // for example "flushSize" to flushSize(int), then calls build(). Every setter returns this so
    // calls can be chained, and the same instance keeps its values across calls until build().
    @SuppressWarnings("unused")
    @JsonPOJOBuilder(withPrefix = "")
    public static class IXPConfigBuilder {

        private ClientInfo clientInfo;
        ConfigEnvironmentEnum environment;
        /**
         * Starts true, so a config built without pollForUpdates(...) polls by default.
         */
        private boolean pollForUpdates = true;
        private PersistentAssignmentService persistentAssignmentService;
        /**
         * Starts at 10, so an unset flush size becomes 10.
         */
        private int flushSize = 10;
        private boolean isPersistenceApiEnabled;
        /**
         * Starts at 0 and, unlike the timeouts, has no flag or substituted default;
         * flushMessagesInterval behaves the same way.
         */
        private int pollingInterval;
        private URI remoteExperimentDataServiceURI;
        private URI remoteExperimentPersistenceServiceURI;
        private URI remoteCDNExperimentDataServiceURI;
        private ExperimentDataService experimentDataService;
        private ExperimentDataProvider experimentDataProvider;
        private TagDataService tagDataService;
        private int flushMessagesInterval;
        private URI remoteTrackingURI;
        private URI remoteEventTrackingURI;
        private TrackingService trackingService;
        private CacheScope cacheScope;
        private RetryProperties monitoringSvcRetryProperties;
        private RetryProperties getTagsRetryProperties;
        /**
         * Each $set flag records that its setter ran, so build() keeps the given value even when
         * it equals the type's zero value. For example, enableCDN(false) yields false, while never
         * calling enableCDN yields true from IXPConfig.enableCDN().
         */
        private boolean enableCDN$set;
        private boolean enableCDN;
        private boolean enableOfflineRemoteAssignments$set;
        private boolean enableOfflineRemoteAssignments;
        private boolean enableRetriesAndCircuitBreakers$set;
        private boolean enableRetriesAndCircuitBreakers;
        /**
         * For the retry properties, a flag set by passing null makes build() hand that null to the
         * constructor, which throws. The default is substituted only when the setter was never
         * called.
         */
        private boolean refreshRetryProperties$set;
        private RetryProperties refreshRetryProperties;
        private boolean clientInitializationRetryProperties$set;
        private RetryProperties clientInitializationRetryProperties;
        private boolean trackingServiceRetryProperties$set;
        private RetryProperties trackingServiceRetryProperties;
        private boolean persistenceServiceRetryProperties$set;
        private RetryProperties persistenceServiceRetryProperties;
        private boolean getTagsRetryProperties$set;
        private boolean monitoringSvcRetryProperties$set;
        private boolean dataServiceCXTimeout$set;
        private int dataServiceCXTimeout;
        private boolean trackingSvcCXTimeout$set;
        private int trackingSvcCXTimeout;
        private boolean persistentAsgmtSvcCXTimeout$set;
        private int persistentAsgmtSvcCXTimeout;
        private boolean dataServiceReadTimeout$set;
        private int dataServiceReadTimeout;
        private boolean trackingServiceReadTimeOut$set;
        private int trackingServiceReadTimeOut;
        private boolean tagDataSvcCXTimeout$set;
        private int tagDataSvcCXTimeout;
        private boolean tagDataSvcReadTimeout$set;
        private int tagDataSvcReadTimeout;
        private boolean persistentAsgmtSvcReadTimeout$set;
        private int persistentAsgmtSvcReadTimeout;
        /**
         * No flag; false unless the setter is called.
         */
        private boolean logSegmentationEvalErrorsAsWarning;

        /**
         * Package-private, so outside callers start from IXPConfig.builder() or toBuilder().
         */
        IXPConfigBuilder() {
        }

        /**
         * A null argument becomes PRE_PROD. Each of the five URIs is copied from the environment
         * only if still null, so an explicit URI wins whichever comes first. Set before, it is
         * skipped here; set after, it overwrites. Example: remoteTrackingURI(x).environment(null)
         * keeps x and takes the other four from PRE_PROD.
         */
        public IXPConfigBuilder environment(ConfigEnvironmentEnum environment) {
            if (environment == null) {
                environment = ConfigEnvironmentEnum.PRE_PROD;
            }
            if (remoteExperimentDataServiceURI == null) {
                remoteExperimentDataServiceURI = environment.getDataServiceURI();
            }
            if(remoteTrackingURI == null) {
                remoteTrackingURI = environment.getTrackingServiceURI();
            }
            if(remoteEventTrackingURI == null) {
                remoteEventTrackingURI = environment.getEventTrackingURI();
            }
            if(remoteCDNExperimentDataServiceURI == null) {
                remoteCDNExperimentDataServiceURI = environment.getCDNDataServiceURI();
            }

            if(remoteExperimentPersistenceServiceURI == null) {
                remoteExperimentPersistenceServiceURI = environment.getPasURI();
            }
            // Stored after the null substitution, so build() receives PRE_PROD rather than null.
            // If this method is never called, the environment stays null.
            this.environment = environment;
            return this;
        }

        public IXPConfigBuilder pollForUpdates(boolean pollForUpdates) {
            this.pollForUpdates = pollForUpdates;
            return this;
        }

        public IXPConfigBuilder persistentAssignmentService(PersistentAssignmentService persistentAssignmentService) {
            this.persistentAssignmentService = persistentAssignmentService;
            return this;
        }

        /**
         * The builder method keeps the is prefix, so JSON must use the key isPersistenceApiEnabled
         * to set it.
         */
        public IXPConfigBuilder isPersistenceApiEnabled(boolean isPersistenceApiEnabled) {
            this.isPersistenceApiEnabled = isPersistenceApiEnabled;
            return this;
        }

        /**
         * No range check; replaces the starting value of 10.
         */
        public IXPConfigBuilder flushSize(int flushSize) {
            this.flushSize = flushSize;
            return this;
        }

        public IXPConfigBuilder pollingInterval(int pollingInterval) {
            this.pollingInterval = pollingInterval;
            return this;
        }

        /**
         * Plain overwrite; passing null clears it, and a later environment() call would then fill
         * it again.
         */
        public IXPConfigBuilder remoteExperimentDataServiceURI(URI remoteExperimentDataServiceURI) {
            this.remoteExperimentDataServiceURI = remoteExperimentDataServiceURI;
            return this;

        }

        /**
         * Same overwrite rule as remoteExperimentDataServiceURI.
         */
        public IXPConfigBuilder remoteCDNExperimentDataServiceURI(URI remoteCDNExperimentDataServiceURI) {
            this.remoteCDNExperimentDataServiceURI = remoteCDNExperimentDataServiceURI;
            return this;
        }


        /**
         * Same overwrite rule as remoteExperimentDataServiceURI; environment() fills it from
         * getPasURI() only while it is null.
         */
        public IXPConfigBuilder remoteExperimentPersistenceServiceURI(URI remoteExperimentPersistenceServiceURI) {
            this.remoteExperimentPersistenceServiceURI = remoteExperimentPersistenceServiceURI;
            return this;

        }


        public IXPConfigBuilder experimentDataService(ExperimentDataService experimentDataService) {
            this.experimentDataService = experimentDataService;
            return this;
        }

        public IXPConfigBuilder experimentDataProvider(ExperimentDataProvider experimentDataProvider) {
            this.experimentDataProvider = experimentDataProvider;
            return this;
        }

        public IXPConfigBuilder tagDataService(TagDataService tagDataService) {
            this.tagDataService = tagDataService;
            return this;
        }

        /**
         * No range check and no flag; 0 unless set.
         */
        public IXPConfigBuilder flushMessagesInterval(int flushMessagesInterval) {
            this.flushMessagesInterval = flushMessagesInterval;
            return this;

        }

        /**
         * Same overwrite rule as the other URIs; environment() fills it only while it is null.
         */
        public IXPConfigBuilder remoteTrackingURI(URI remoteTrackingURI) {
            this.remoteTrackingURI = remoteTrackingURI;
            return this;
        }

        public IXPConfigBuilder remoteEventTrackingURI(URI remoteEventTrackingURI) {
            this.remoteEventTrackingURI = remoteEventTrackingURI;
            return this;
        }

        public IXPConfigBuilder trackingService(TrackingService trackingService) {
            this.trackingService = trackingService;
            return this;
        }

        public IXPConfigBuilder cacheScope(CacheScope cacheScope) {
            this.cacheScope = cacheScope;
            return this;

        }

        public IXPConfigBuilder clientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        /**
         * The flag is set even for null, which makes build() throw rather than use
         * DefaultMonitoringServiceRetryProperties.
         */
        public IXPConfigBuilder monitoringSvcRetryProperties(RetryProperties monitoringSvcRetryProperties) {
            this.monitoringSvcRetryProperties = monitoringSvcRetryProperties;
            monitoringSvcRetryProperties$set = true;
            return this;

        }

        /**
         * The flag is set even for null, which makes build() throw rather than use
         * DefaultGetTagsRetryProperties.
         */
        public IXPConfigBuilder getTagsRetryProperties(RetryProperties getTagsRetryProperties) {
            this.getTagsRetryProperties = getTagsRetryProperties;
            getTagsRetryProperties$set = true;
            return this;
        }

        /**
         * Sets whether to enable CDN. Default is true.
         *
         * @param enableCDN whether CDN is enabled
         * @return builder for further chaining
         */
        public IXPConfigBuilder enableCDN(boolean enableCDN) {
            this.enableCDN = enableCDN;
            // Marks the choice as explicit so build() keeps it.
            enableCDN$set = true;
            return this;

        }

        /**
         * Sets whether to enable Offline Remote Assignments. Default is true.
         *
         * @param enableOfflineRemoteAssignments whether offline remote assignments are enabled
         * @return builder for further chaining
         */
        public IXPConfigBuilder enableOfflineRemoteAssignments(boolean enableOfflineRemoteAssignments) {
            this.enableOfflineRemoteAssignments = enableOfflineRemoteAssignments;
            // Marks the choice as explicit so false survives build().
            enableOfflineRemoteAssignments$set = true;
            return this;
        }

        /**
         * Sets whether to enable Retries and Circuit Breakers. Default is false.
         *
         * @param enableRetriesAndCircuitBreakers whether retries and circuit breakers are enabled
         * @return builder for further chaining
         */
        public IXPConfigBuilder enableRetriesAndCircuitBreakers(boolean enableRetriesAndCircuitBreakers) {
            this.enableRetriesAndCircuitBreakers = enableRetriesAndCircuitBreakers;
            // Marks the choice as explicit so build() skips
            // default_enableRetriesAndCircuitBreakers().
            enableRetriesAndCircuitBreakers$set = true;
            return this;
        }

        /**
         * Setting the flag here means null is not replaced by the default; it reaches the
         * constructor and throws.
         */
        public IXPConfigBuilder refreshRetryProperties(RetryProperties refreshRetryProperties) {
            this.refreshRetryProperties = refreshRetryProperties;
            refreshRetryProperties$set = true;
            return this;
        }

        /**
         * Same flag rule as refreshRetryProperties.
         */
        public IXPConfigBuilder clientInitializationRetryProperties(RetryProperties clientInitializationRetryProperties) {
            this.clientInitializationRetryProperties = clientInitializationRetryProperties;
            clientInitializationRetryProperties$set = true;
            return this;
        }

        public IXPConfigBuilder trackingServiceRetryProperties(RetryProperties trackingServiceRetryProperties) {
            this.trackingServiceRetryProperties = trackingServiceRetryProperties;
            trackingServiceRetryProperties$set = true;
            return this;
        }

        public IXPConfigBuilder persistenceServiceRetryProperties(RetryProperties persistenceServiceRetryProperties) {
            this.persistenceServiceRetryProperties = persistenceServiceRetryProperties;
            this.persistenceServiceRetryProperties$set = true;
            return this;
        }

        /**
         * Once this is called, build() keeps the given value, even 0, instead of
         * DEFAULT_DATASERVICE_CX_TIMEOUT.
         */
        public IXPConfigBuilder dataServiceCXTimeout(int dataServiceCXTimeout) {
            this.dataServiceCXTimeout = dataServiceCXTimeout;
            dataServiceCXTimeout$set = true;
            return this;
        }

        public IXPConfigBuilder trackingSvcCXTimeout(int trackingSvcCXTimeout) {
            this.trackingSvcCXTimeout = trackingSvcCXTimeout;
            trackingSvcCXTimeout$set = true;
            return this;
        }

        public IXPConfigBuilder persistentAsgmtSvcCXTimeout(int persistentAsgmtSvcCXTimeout) {
            this.persistentAsgmtSvcCXTimeout = persistentAsgmtSvcCXTimeout;
            persistentAsgmtSvcCXTimeout$set = true;
            return this;
        }

        public IXPConfigBuilder dataServiceReadTimeout(int dataServiceReadTimeout) {
            this.dataServiceReadTimeout = dataServiceReadTimeout;
            dataServiceReadTimeout$set = true;
            return this;
        }

        /**
         * The same flag rule applies to every timeout setter below.
         */
        public IXPConfigBuilder trackingServiceReadTimeOut(int trackingServiceReadTimeOut) {
            this.trackingServiceReadTimeOut = trackingServiceReadTimeOut;
            this.trackingServiceReadTimeOut$set = true;
            return this;
        }

        public IXPConfigBuilder tagDataSvcCXTimeout(int tagDataSvcCXTimeout) {
            this.tagDataSvcCXTimeout = tagDataSvcCXTimeout;
            this.tagDataSvcCXTimeout$set = true;
            return this;
        }

        public IXPConfigBuilder tagDataSvcReadTimeout(int tagDataSvcReadTimeout) {
            this.tagDataSvcReadTimeout = tagDataSvcReadTimeout;
            this.tagDataSvcReadTimeout$set = true;
            return this;
        }

        public IXPConfigBuilder persistentAsgmtSvcReadTimeout(int persistentAsgmtSvcReadTimeout) {
            this.persistentAsgmtSvcReadTimeout = persistentAsgmtSvcReadTimeout;
            this.persistentAsgmtSvcReadTimeout$set = true;
            return this;
        }

        /**
         * Optional setting to log segmentation evaluation errors as warnings
         * @param logSegmentationEvalErrorsAsWarning, defaults to false
         * @return builder for further chaining
         */
        public IXPConfigBuilder logSegmentationEvalErrorsAsWarning(boolean logSegmentationEvalErrorsAsWarning) {
            // No flag is recorded, since false is both the starting value and the default.
            this.logSegmentationEvalErrorsAsWarning = logSegmentationEvalErrorsAsWarning;
            return this;
        }

        /**
         * Each optional value is chosen by its flag: the given value if set, otherwise the
         * matching static default. Example: builder().build() yields pollForUpdates true,
         * flushSize 10, CDN and offline assignments true, retries false, timeouts from
         * IXPConfigConstants, and null environment and URIs. Each call builds a new IXPConfig from
         * the current builder state.
         */
        public IXPConfig build() {
            return new IXPConfig(
                    clientInfo,
                    environment,
                    pollForUpdates,
                    pollingInterval,
                    persistentAssignmentService,
                    experimentDataService,
                    experimentDataProvider,
                    flushMessagesInterval,
                    flushSize,
                    trackingService,
                    tagDataService,
                    cacheScope,
                    enableRetriesAndCircuitBreakers$set? enableRetriesAndCircuitBreakers: default_enableRetriesAndCircuitBreakers(),
                    refreshRetryProperties$set? refreshRetryProperties: default_refreshRetryProperties(),
                    clientInitializationRetryProperties$set? clientInitializationRetryProperties: default_clientInitializationRetryProperties(),
                    trackingServiceRetryProperties$set? trackingServiceRetryProperties: default_trackingServiceRetryProperties(),
                    persistenceServiceRetryProperties$set? persistenceServiceRetryProperties: default_persistenceServiceRetryProperties(),
                    getTagsRetryProperties$set? getTagsRetryProperties: default_getTagsRetryProperties(),
                    monitoringSvcRetryProperties$set? monitoringSvcRetryProperties: default_getMonitoringSvcProperties(),
                    dataServiceCXTimeout$set? dataServiceCXTimeout: default_dataServiceCXTimeout(),
                    trackingSvcCXTimeout$set? trackingSvcCXTimeout: default_trackingSvcCXTimeout(),
                    persistentAsgmtSvcCXTimeout$set? persistentAsgmtSvcCXTimeout: default_persistentAsgmtSvcCXTimeout(),
                    dataServiceReadTimeout$set? dataServiceReadTimeout: default_dataServiceReadTimeout(),
                    trackingServiceReadTimeOut$set? trackingServiceReadTimeOut: default_trackingServiceReadTimeOut(),
                    persistentAsgmtSvcReadTimeout$set? persistentAsgmtSvcReadTimeout: default_persistentAsgmtSvcReadTimeout(),
                    tagDataSvcReadTimeout$set? tagDataSvcReadTimeout: default_tagDataServiceReadTimeout(),
                    tagDataSvcCXTimeout$set? tagDataSvcCXTimeout: default_tagDataServiceCXTimeout(),
                    isPersistenceApiEnabled,
                    remoteExperimentDataServiceURI,
                    remoteExperimentPersistenceServiceURI,
                    remoteCDNExperimentDataServiceURI,
                    remoteTrackingURI,
                    remoteEventTrackingURI,
                    enableCDN$set? enableCDN: IXPConfig.enableCDN(),
                    enableOfflineRemoteAssignments$set? enableOfflineRemoteAssignments: IXPConfig.enableOfflineRemoteAssignments(),
                    logSegmentationEvalErrorsAsWarning
            );
        }
    }


    // Returns a builder holding only the initial values; call environment(...) to get the remote
    // URIs filled in.
    public static IXPConfigBuilder builder() {
        return new IXPConfigBuilder();
    }

    // Every flagged setter runs, so all copied values count as explicit and no defaults replace
    // them. environment(environment) runs after the URIs are copied, so non-null stored URIs are
    // kept and null ones are filled. A null environment becomes PRE_PROD in the copy. Null tag or
    // monitoring retry properties stored through setters make the copy's build() throw.
    public IXPConfigBuilder toBuilder() {
        return new IXPConfigBuilder()
                .pollForUpdates(this.pollForUpdates)
                .isPersistenceApiEnabled(this.isPersistenceApiEnabled)
                .pollingInterval(this.pollingInterval)
                .remoteExperimentDataServiceURI(this.remoteExperimentDataServiceURI)
                .remoteExperimentPersistenceServiceURI(this.remoteExperimentPersistenceServiceURI)
                .experimentDataService(experimentDataService)
                .experimentDataProvider(experimentDataProvider)
                .flushMessagesInterval(flushMessagesInterval)
                .flushSize(flushSize)
                .remoteTrackingURI(remoteTrackingURI)
                .remoteEventTrackingURI(remoteEventTrackingURI)
                .trackingService(trackingService)
                .tagDataService(tagDataService)
                .cacheScope(cacheScope)
                .clientInfo(clientInfo)
                .environment(environment)
                .enableCDN(enableCDN)
                .enableOfflineRemoteAssignments(enableOfflineRemoteAssignments)
                .enableRetriesAndCircuitBreakers(enableRetriesAndCircuitBreakers)
                .refreshRetryProperties(refreshRetryProperties)
                .clientInitializationRetryProperties(clientInitializationRetryProperties)
                .trackingServiceRetryProperties(trackingServiceRetryProperties)
                .persistenceServiceRetryProperties(persistenceServiceRetryProperties)
                .getTagsRetryProperties(getTagsRetryProperties)
                .monitoringSvcRetryProperties(monitoringSvcRetryProperties)
                .dataServiceCXTimeout(dataServiceCXTimeout)
                .persistentAssignmentService(persistentAssignmentService)
                .trackingSvcCXTimeout(trackingSvcCXTimeout)
                .persistentAsgmtSvcCXTimeout(persistentAsgmtSvcCXTimeout)
                .dataServiceReadTimeout(dataServiceReadTimeout)
                .trackingServiceReadTimeOut(trackingServiceReadTimeOut)
                .persistentAsgmtSvcReadTimeout(persistentAsgmtSvcReadTimeout)
                .tagDataSvcCXTimeout(tagDataSvcCXTimeout)
                .tagDataSvcReadTimeout(tagDataSvcReadTimeout)
                .remoteCDNExperimentDataServiceURI(remoteCDNExperimentDataServiceURI)
                .logSegmentationEvalErrorsAsWarning(logSegmentationEvalErrorsAsWarning)
                ;
    }

    // Requires the exact same class and compares every constructor-set field except
    // logSegmentationEvalErrorsAsWarning. monitoringURI is also compared. The environment is
    // compared with == since it is an enum, and service objects and URIs are compared through
    // Objects.equals.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IXPConfig config = (IXPConfig) o;
        return flushSize == config.flushSize &&
                pollForUpdates == config.pollForUpdates &&
                isPersistenceApiEnabled == config.isPersistenceApiEnabled &&
                pollingInterval == config.pollingInterval &&
                flushMessagesInterval == config.flushMessagesInterval &&
                enableCDN == config.enableCDN &&
                enableOfflineRemoteAssignments == config.enableOfflineRemoteAssignments &&
                enableRetriesAndCircuitBreakers == config.enableRetriesAndCircuitBreakers &&
                tagDataSvcCXTimeout == config.tagDataSvcCXTimeout &&
                tagDataSvcReadTimeout == config.tagDataSvcReadTimeout &&
                dataServiceCXTimeout == config.dataServiceCXTimeout &&
                trackingSvcCXTimeout == config.trackingSvcCXTimeout &&
                persistentAsgmtSvcCXTimeout == config.persistentAsgmtSvcCXTimeout &&
                dataServiceReadTimeout == config.dataServiceReadTimeout &&
                trackingServiceReadTimeOut == config.trackingServiceReadTimeOut &&
                persistentAsgmtSvcReadTimeout == config.persistentAsgmtSvcReadTimeout &&
                environment == config.environment &&
                Objects.equals(persistentAssignmentService, config.persistentAssignmentService) &&
                Objects.equals(tagDataService, config.tagDataService) &&
                Objects.equals(remoteExperimentDataServiceURI, config.remoteExperimentDataServiceURI) &&
                Objects.equals(remoteExperimentPersistenceServiceURI, config.remoteExperimentPersistenceServiceURI) &&
                Objects.equals(remoteCDNExperimentDataServiceURI, config.remoteCDNExperimentDataServiceURI) &&
                Objects.equals(monitoringURI, config.monitoringURI) &&
                Objects.equals(experimentDataService, config.experimentDataService) &&
                Objects.equals(experimentDataProvider, config.experimentDataProvider) &&
                Objects.equals(remoteTrackingURI, config.remoteTrackingURI) &&
                Objects.equals(remoteEventTrackingURI, config.remoteEventTrackingURI) &&
                Objects.equals(trackingService, config.trackingService) &&
                Objects.equals(cacheScope, config.cacheScope) &&
                Objects.equals(clientInfo, config.clientInfo) &&
                Objects.equals(getTagsRetryProperties, config.getTagsRetryProperties) &&
                Objects.equals(monitoringSvcRetryProperties, config.monitoringSvcRetryProperties) &&
                Objects.equals(refreshRetryProperties, config.refreshRetryProperties) &&
                Objects.equals(clientInitializationRetryProperties, config.clientInitializationRetryProperties) &&
                Objects.equals(trackingServiceRetryProperties, config.trackingServiceRetryProperties) &&
                Objects.equals(persistenceServiceRetryProperties, config.persistenceServiceRetryProperties);
    }

    // Hashes a subset of the fields equals compares (monitoringURI is left out), so equal configs
    // always hash alike. Because the setters change these fields, mutating a config held in a
    // hash-based collection moves its hash.
    @Override
    public int hashCode() {
        return Objects.hash(environment, persistentAssignmentService, tagDataService, flushSize, pollForUpdates, isPersistenceApiEnabled,
                pollingInterval, remoteExperimentDataServiceURI, remoteExperimentPersistenceServiceURI,
                remoteCDNExperimentDataServiceURI, experimentDataService, experimentDataProvider, flushMessagesInterval,
                remoteTrackingURI, remoteEventTrackingURI, trackingService, cacheScope, clientInfo, enableCDN,
                enableOfflineRemoteAssignments, enableRetriesAndCircuitBreakers, getTagsRetryProperties,
                monitoringSvcRetryProperties, refreshRetryProperties, clientInitializationRetryProperties,
                trackingServiceRetryProperties, persistenceServiceRetryProperties, tagDataSvcCXTimeout,
                tagDataSvcReadTimeout, dataServiceCXTimeout, trackingSvcCXTimeout, persistentAsgmtSvcCXTimeout,
                dataServiceReadTimeout, trackingServiceReadTimeOut, persistentAsgmtSvcReadTimeout);
    }

    // Called only from build(), and only when the matching $set flag is false; the same holds for
    // the other default_ factories below.
    private static RetryProperties default_refreshRetryProperties() {
        return DefaultRefreshRetryProperties.buildProperties();
    }

    private static RetryProperties default_clientInitializationRetryProperties() {
        return DefaultClientInitRetryProperties.buildProperties();
    }

    private static RetryProperties default_trackingServiceRetryProperties() {
        return DefaultTrackingServiceRetryProperties.buildProperties();
    }

    private static RetryProperties default_persistenceServiceRetryProperties() {
        return DefaultPersistenceServiceRetryProperties.buildProperties();
    }
    // Used for getTagsRetryProperties when the builder was not given one.
    private static RetryProperties default_getTagsRetryProperties() {
        return DefaultGetTagsRetryProperties.buildProperties();
    }

    // Supplies monitoringSvcRetryProperties when unset; the name differs from the field, but
    // build() pairs them explicitly.
    private static RetryProperties default_getMonitoringSvcProperties() {
        return DefaultMonitoringServiceRetryProperties.buildProperties();
    }

    // Default for tagDataSvcCXTimeout when its builder setter was never called.
    private static int default_tagDataServiceCXTimeout() {
        return IXPConfigConstants.DEFAULT_TAGSERVICE_CX_TIMEOUT;
    }

    // Default for tagDataSvcReadTimeout when its builder setter was never called.
    private static int default_tagDataServiceReadTimeout() {
        return IXPConfigConstants.DEFAULT_TAGSERVICE_READ_TIMEOUT;
    }


    private static int default_dataServiceCXTimeout() {
        return IXPConfigConstants.DEFAULT_DATASERVICE_CX_TIMEOUT;
    }

    // Default for dataServiceReadTimeout when unset.
    private static int default_dataServiceReadTimeout() { return IXPConfigConstants.DEFAULT_DATASERVICE_READ_TIMEOUT; }

    // Retries and circuit breakers stay off unless requested.
    private static boolean default_enableRetriesAndCircuitBreakers() {
        return false;
    }

    // The builder calls this as IXPConfig.enableOfflineRemoteAssignments(), because its own method
    // of the same name would otherwise shadow it.
    private static boolean enableOfflineRemoteAssignments() {
        return true;
    }

    // Reached only through the IXPConfig. qualifier in build(), since the builder's
    // enableCDN(boolean) shadows the name.
    private static boolean enableCDN() {
        return true;
    }

    // Default for persistentAsgmtSvcCXTimeout when its setter was never called.
    private static int default_persistentAsgmtSvcCXTimeout() {
        return IXPConfigConstants.DEFAULT_PAS_CX_TIMEOUT;
    }

    // Default for persistentAsgmtSvcReadTimeout when unset.
    private static int default_persistentAsgmtSvcReadTimeout() {
        return IXPConfigConstants.DEFAULT_PAS_READ_TIMEOUT;
    }

    // Default for trackingSvcCXTimeout when unset.
    private static int default_trackingSvcCXTimeout() {
        return IXPConfigConstants.DEFAULT_TRACKINGSERVICE_CX_TIMEOUT;
    }

    // Default for trackingServiceReadTimeOut when unset.
    private static int default_trackingServiceReadTimeOut() {
        return IXPConfigConstants.DEFAULT_TRACKINGSERVICE_READ_TIMEOUT;
    }

}
