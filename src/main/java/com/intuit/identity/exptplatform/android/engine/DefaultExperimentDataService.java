/*
 * Fetches the full set of active experiments once to prime a client cache and hands ongoing
 * updates to an ExperimentDataProvider. The constructor stores its configuration, derives a CDN
 * datafile name from the cache scope, and builds a retry policy and circuit breaker when those are
 * enabled. It then makes sure a data provider exists, creating a PollingDataProvider only when
 * none was supplied and polling is requested. getActiveExperiments takes either a scope-based
 * request or a CDN datafile request. Both paths share one lazily created HTTP client and the same
 * failsafe wrapping, and both stamp lastUpdated on success. Instances are assembled through the
 * nested builder.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.client.CacheStateChangeListener;
import com.intuit.identity.exptplatform.android.client.ExperimentDataChangeListener;
import com.intuit.identity.exptplatform.android.client.ExperimentDataProvider;
import com.intuit.identity.exptplatform.android.client.ExperimentDataService;
import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.lang.StringUtils;

/**
 * Service responsible for initializing the client and managing the data/configuration of the client.
 */
public class DefaultExperimentDataService implements ExperimentDataService {
    /** Service name used for the circuit breaker */
    private static final String SERVICE_NAME = "ClientInitializationService";

    /**
     * Both URIs are handed unchanged to the HTTP client and to the polling provider.
     */
    private URI dataServiceURI;
    private URI cdnDataServiceURI;
    private CacheScope cacheScope;
    private ClientInfo clientInfo;
    /**
     * Connection and read timeouts are forwarded as given to DataServiceHttpClient and
     * PollingDataProvider, which decide how they are applied.
     */
    private int dataServiceCXTimeout;
    private int dataServiceReadTimeout;

    /**
     * Idle-connection cap handed to each DataServiceHttpClient this class creates.
     */
    public final int DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS = 4;

    private boolean isPollForUpdates;
    private int pollingInterval;
    private boolean isEnableRetriesAndCircuitBreakers;
    /**
     * initRetryProperties configure the retry policy and circuit breaker used for the initial
     * fetch here. refreshRetryProperties are only forwarded to the polling provider.
     */
    private RetryProperties initRetryProperties;
    private RetryProperties refreshRetryProperties;
    /**
     * Both stay null when retries and circuit breakers are disabled, and the fetch methods test
     * that pair to choose a direct call.
     */
    private RetryPolicy retryPolicy;
    private CircuitBreaker circuitBreaker;
    /**
     * Created by whichever fetch path runs first and reused by both paths afterwards.
     */
    private HttpClient.DataServiceHttpClient dataServiceHttpClient;
    /**
     * Fixed at construction from the cache scope, so later changes to the scope's collections do
     * not alter it.
     */
    private String datafile;
    /**
     * Supplied through the builder or created by initConnector. Once construction succeeds it is
     * non-null, because initConnector otherwise throws.
     */
    protected ExperimentDataProvider dataProvider;

    protected CacheStateChangeListener cacheStateChangeListener;

    /**
     * Holds the construction time until a fetch succeeds, and that construction-time value is what
     * the polling provider receives.
     */
    protected long lastUpdated = System.currentTimeMillis();

    private boolean isEnableCDN;

    /**
     * Order matters: fields are assigned first and initConnector runs last, so a new
     * PollingDataProvider sees every value. createDatafile dereferences cacheScope, so a null
     * scope fails here with a NullPointerException.
     */
    protected DefaultExperimentDataService(ClientInfo clientInfo,
                                           CacheScope cacheScope,
                                           boolean isPollForUpdates,
                                           int pollingInterval,
                                           ExperimentDataProvider dataProvider,
                                           URI dataServiceURI,
                                           URI cdnDataServiceURI,
                                           int dataServiceCXTimeout,
                                           int dataServiceReadTimeout,
                                           boolean isEnableRetriesAndCircuitBreakers,
                                           boolean isEnableCDN,
                                           RetryProperties initRetryProperties,
                                           RetryProperties refreshRetryProperties,
                                           CacheStateChangeListener cacheStateChangeListener) {
        this.clientInfo = clientInfo;
        this.cacheScope = cacheScope;
        this.dataProvider = dataProvider;
        this.dataServiceURI = dataServiceURI;
        this.cdnDataServiceURI = cdnDataServiceURI;
        this.isPollForUpdates = isPollForUpdates;
        this.pollingInterval = pollingInterval;
        this.dataServiceCXTimeout = dataServiceCXTimeout;
        this.dataServiceReadTimeout = dataServiceReadTimeout;
        this.isEnableRetriesAndCircuitBreakers = isEnableRetriesAndCircuitBreakers;
        this.isEnableCDN = isEnableCDN;
        this.initRetryProperties = initRetryProperties;
        this.refreshRetryProperties = refreshRetryProperties;
        this.cacheStateChangeListener = cacheStateChangeListener;
        this.datafile = createDatafile(cacheScope);

        // With the flag off, circuitBreaker and retryPolicy stay null, which selects the
        // direct-call branch in both fetch methods.
        if (isEnableRetriesAndCircuitBreakers) {
            this.circuitBreaker = IXPFailsafe.getCircuitBreaker(clientInfo,
                                                                initRetryProperties,
                                                                SERVICE_NAME);
            // The policy is built with IXPClientInitializationException as its exception type; how
            // other exceptions are treated is decided inside IXPFailsafe.
            this.retryPolicy = IXPFailsafe.getRetryPolicy(initRetryProperties,
                                                   IXPClientInitializationException.class);
        }
        initConnector();
    }

    /**
     * @return Builder.
     */
    public static DefaultExperimentDataServiceBuilder builder() {
        return new DefaultExperimentDataServiceBuilder();
    }

    /**
     * With isEnableCDN the precomputed datafile is requested; otherwise the service is queried by
     * cache scope. A MalformedURLException from either path is wrapped, so callers only ever see
     * IXPClientInitializationException.
     */
    @Override
    public CachePrimingObject getActiveExperiments() throws IXPClientInitializationException {
        CachePrimingObject cachePrimingObject;

        try {
            cachePrimingObject = isEnableCDN ? getActiveExperimentsInternalWithCDN(datafile) : getActiveExperimentsInternal();
        } catch (MalformedURLException e) {
            throw new IXPClientInitializationException("Failure in getting ActiveExperiments", e);
        }
        return cachePrimingObject;
    }

    /**
     * registers the client to be notified in the event of any updates.
     * @param listener ExperimentDataChangeListener
     */
    @Override
    public synchronized void registerForUpdates(ExperimentDataChangeListener listener) {
        // This method and deRegisterFromUpdates both lock this object, so calls made through them
        // to the provider run one at a time.
        dataProvider.getUpdates(listener);
    }

    /**
     * Clients can deregister themselves from the updates if they no longer
     * require to be notified of updates.
     */
    @Override
    public synchronized void deRegisterFromUpdates() {
        dataProvider.stopUpdates();
    }

    /**
     * initializes the connector service used as the data connector
     * This could be configured and passed in by the user or a polling connector that
     * connects to the server and polls for updates. The default is a polling connector
     * which uses the provided cacheScope to look for updates. In the case of a custom
     * connector, the user has to explicitly pass in the connector.
     */
    void initConnector() {
        // A supplied provider wins, and the polling flag and interval are then not used by this
        // class. Without one, polling must be enabled, or construction fails with IXPException.
        if (dataProvider != null) {
            return;
        } else {
            //Only polling data provider will be chosen
            if (!isPollForUpdates) {
                throw new IXPException("Could not determine connector type and data connector is not initialized");
            }
            // The provider gets refreshRetryProperties rather than the init ones. It also gets
            // lastUpdated, which still holds the construction time because no fetch has run yet.
            dataProvider = new PollingDataProvider(clientInfo,
                                                   cacheScope,
                                                   dataServiceURI,
                                                   cdnDataServiceURI,
                                                   dataServiceCXTimeout,
                                                   dataServiceReadTimeout,
                                                   isEnableRetriesAndCircuitBreakers,
                                                   refreshRetryProperties,
                                                   pollingInterval,
                                                   lastUpdated,
                                                   pollingInterval,
                                                   cacheStateChangeListener);
        }
    }

    /**
     * Fetches every experiment for cacheScope. lastUpdated changes only when the fetch returns
     * normally; on failure it keeps its previous value.
     */
    CachePrimingObject getActiveExperimentsInternal() throws MalformedURLException,
            IXPClientInitializationException {
        CachePrimingObject cachePrimingObject = null;

        if (dataServiceHttpClient == null) {
            this.dataServiceHttpClient = new HttpClient.DataServiceHttpClient(clientInfo,
                                                                   dataServiceURI,
                                                                   cdnDataServiceURI,
                                                                   dataServiceCXTimeout,
                                                                   dataServiceReadTimeout,
                                                                   DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);
        }
        // Wrapping the request in a Callable lets the same code run directly or through the
        // failsafe executor, which may invoke it more than once.
        Callable<CachePrimingObject> getAllExperimentsCallable = new Callable<CachePrimingObject> () {
            @Override
            public CachePrimingObject call() throws MalformedURLException, IXPClientInitializationException {
                return dataServiceHttpClient.getAllExperiments(cacheScope);
            }
        };

        try {
            // Both are null only when retries and circuit breakers were disabled at construction.
            if (circuitBreaker == null && retryPolicy == null) {
                //Retries and circuit breakers are disabled - call directly
                cachePrimingObject = getAllExperimentsCallable.call();
            } else {
                cachePrimingObject = IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker)
                        .get(getAllExperimentsCallable);
            }
        } catch (Exception e) {
            // A MalformedURLException found as the cause of the caught exception, as it is when a
            // failsafe wrapper rethrows, is rethrown as a new MalformedURLException carrying only
            // the message. Anything else becomes an IXPClientInitializationException. A
            // MalformedURLException thrown directly on the unwrapped branch has no such cause, so
            // it is wrapped as well.
            if (e.getCause() instanceof MalformedURLException) {
                throw new MalformedURLException((e.getCause()).getMessage());
            }
            throw new IXPClientInitializationException(e.toString(), e);
        }
        // Reached only after the request returned without throwing.
        this.lastUpdated = System.currentTimeMillis();
        return cachePrimingObject;
    }

    /**
     * Follows the same flow as getActiveExperimentsInternal but requests the named datafile from
     * the CDN. The parameter is final so the anonymous Callable can capture it.
     */
    CachePrimingObject getActiveExperimentsInternalWithCDN(final String datafile) throws MalformedURLException,
            IXPClientInitializationException {
        CachePrimingObject cachePrimingObject = null;

        if (dataServiceHttpClient == null) {
            this.dataServiceHttpClient = new HttpClient.DataServiceHttpClient(clientInfo,
                                                                   dataServiceURI,
                                                                   cdnDataServiceURI,
                                                                   dataServiceCXTimeout,
                                                                   dataServiceReadTimeout,
                                                                   DEFAULT_HTTP_CLIENT_MAX_IDLE_CONNECTIONS);
        }
        Callable<CachePrimingObject> getAllExperimentsCallable = new Callable<CachePrimingObject> () {
            @Override
            public CachePrimingObject call() throws MalformedURLException, IXPClientInitializationException {
                return dataServiceHttpClient.getAllExperimentsFromCDN(datafile);
            }
        };

        try {
            if (circuitBreaker == null && retryPolicy == null) {
                //Retries and circuit breakers are disabled - call directly
                cachePrimingObject = getAllExperimentsCallable.call();
            } else {
                cachePrimingObject = IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker)
                        .get(getAllExperimentsCallable);
            }
        } catch (Exception e) {
            if (e.getCause() instanceof MalformedURLException) {
                throw new MalformedURLException((e.getCause()).getMessage());
            }
            throw new IXPClientInitializationException(e.toString(), e);
        }
        this.lastUpdated = System.currentTimeMillis();
        return cachePrimingObject;
    }

    /**
     * Builds a name that depends on which values the scope holds, not on their order. Each list is
     * copied, with null treated as empty, then sorted and joined with underscores. The three parts
     * are joined with underscores and ".data" is appended. Example: units [B, A], apps [app1] and
     * countries [US] give "A_B_app1_US.data". Units [A, B] in either order give the same name.
     */
    String createDatafile(CacheScope cacheScope) {
        List<String> bus = new ArrayList<>();
        List<String> apps = new ArrayList<>();
        List<String> countries = new ArrayList<>();

        // Copying into new lists means the sort below never reorders the scope's own collections.
        bus = (cacheScope.getBusinessUnits() != null) ? new ArrayList<>(cacheScope.getBusinessUnits()) : new ArrayList<>();
        apps = (cacheScope.getApplicationNames() != null) ? new ArrayList<>(cacheScope.getApplicationNames()) : new ArrayList<>();
        countries = (cacheScope.getCountries() != null) ? new ArrayList<>(cacheScope.getCountries()) : new ArrayList<>();

        Collections.sort(bus);
        Collections.sort(apps);
        Collections.sort(countries);

        // StringUtils.join yields an empty part for an empty list, so the separators and the
        // suffix remain even when a list has no values.
        String businessUnitString = StringUtils.join(bus, "_");
        String applicationNamesString = StringUtils.join(apps, "_");
        String countriesString = StringUtils.join(countries, "_");

        return businessUnitString + "_" + applicationNamesString + "_" + countriesString + ".data";
    }

    /**
     * Sorts the caller's list in place before joining, so the argument is reordered. An empty list
     * returns "" without sorting.
     */
    private String concatList(List<String> list) {
        if (list.isEmpty()) {
            return ("");
        }

        Collections.sort(list);
        return StringUtils.join(list, "_");
    }

    /**
     * Mutable holder for a set of integer tags; the setter stores the given set itself and the
     * getter returns that same set.
     */
    static class TagData {

        /** List of tags*/
        private Set<Integer> tags;

        /**
         * @param tags the tags
         */
        public void setTags(Set<Integer> tags) {
            this.tags = tags;
        }

        /**
         * @return the tags
         */
        public Set<Integer> getTags() {
            return tags;
        }
    }

    /**
     * Collects the constructor arguments. Unset booleans stay false, ints 0 and references null,
     * and build passes them straight through. Leaving both dataProvider unset and polling off
     * makes build throw IXPException, and an unset cacheScope makes it throw NullPointerException.
     */
    public static final class DefaultExperimentDataServiceBuilder {

        ClientInfo clientInfo;
        boolean isPollForUpdates;
        int pollingInterval;
        boolean isEnableRetriesAndCircuitBreakers;
        boolean isEnableCdn;
        CacheScope cacheScope;
        URI dataServiceURI;
        URI cdnDataServiceURI;
        RetryProperties initRetryProperties;
        RetryProperties refreshRetryProperties;
        int dataServiceCXTimeout;
        int dataServiceReadTimeout;

        protected ExperimentDataProvider dataProvider;

        protected CacheStateChangeListener cacheStateChangeListener;

        /**
         * Private, so instances come only from the outer class's builder() or from this class's
         * builder().
         */
        private DefaultExperimentDataServiceBuilder() {
        }

        /**
         * Returns a new, empty builder; nothing set on the current one carries over.
         */
        public DefaultExperimentDataServiceBuilder builder() {
            return new DefaultExperimentDataServiceBuilder();
        }

        public DefaultExperimentDataServiceBuilder withClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withCacheScope(CacheScope cacheScope) {
            this.cacheScope = cacheScope;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withDataServiceURI(URI dataServiceURI) {
            this.dataServiceURI = dataServiceURI;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withCdnDataServiceURI(URI cdnDataServiceURI) {
            this.cdnDataServiceURI = cdnDataServiceURI;
            return this;
        }

        /**
         * A provider given here stops initConnector from creating a PollingDataProvider.
         */
        public DefaultExperimentDataServiceBuilder withDataProvider(ExperimentDataProvider dataProvider) {
            this.dataProvider = dataProvider;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withCacheStateChangeListener(CacheStateChangeListener cacheStateChangeListener) {
            this.cacheStateChangeListener = cacheStateChangeListener;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withDataServiceCXTimeout(int dataServiceCXTimeout) {
            this.dataServiceCXTimeout = dataServiceCXTimeout;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withDataServiceReadTimeout(int dataServiceReadTimeout) {
            this.dataServiceReadTimeout = dataServiceReadTimeout;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withIsEnableRetriesAndCircuitBreakers(boolean isEnableRetriesAndCircuitBreakers) {
            this.isEnableRetriesAndCircuitBreakers = isEnableRetriesAndCircuitBreakers;
            return this;
        }

        /**
         * When true, getActiveExperiments uses the CDN datafile path instead of the scope query.
         */
        public DefaultExperimentDataServiceBuilder withIsEnableCdn(boolean isEnableCdn) {
            this.isEnableCdn = isEnableCdn;
            return this;
        }

        /**
         * Governs only the initial fetch; refresh properties go to the polling provider.
         */
        public DefaultExperimentDataServiceBuilder withInitRetryProperties(RetryProperties initRetryProperties) {
            this.initRetryProperties = initRetryProperties;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withRefreshRetryProperties(RetryProperties refreshRetryProperties) {
            this.refreshRetryProperties = refreshRetryProperties;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withIsPollForUpdates(boolean isPollForUpdates) {
            this.isPollForUpdates = isPollForUpdates;
            return this;
        }

        public DefaultExperimentDataServiceBuilder withPollingInterval(int pollingInterval) {
            this.pollingInterval = pollingInterval;
            return this;
        }

        /**
         * Constructing the service may create the polling provider and compute the datafile name;
         * no network request is made until getActiveExperiments is called.
         */
        public DefaultExperimentDataService build() {
            return new DefaultExperimentDataService(clientInfo,
                                                    cacheScope,
                                                    isPollForUpdates,
                                                    pollingInterval,
                                                    dataProvider,
                                                    dataServiceURI,
                                                    cdnDataServiceURI,
                                                    dataServiceCXTimeout,
                                                    dataServiceReadTimeout,
                                                    isEnableRetriesAndCircuitBreakers,
                                                    isEnableCdn,
                                                    initRetryProperties,
                                                    refreshRetryProperties,
                                                    cacheStateChangeListener);
        }
    }
}
