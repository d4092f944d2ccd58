package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.exceptions.AssignmentException;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.persistence.OptInTuple;
import com.intuit.identity.exptplatform.android.tracking.Event;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.util.List;
import java.util.Map;

/**
 * Client API for experiment assignment, tracking and whitelist/blacklist management. Call init
 * before the other methods; isInitialized reports whether init has run. The assignment lookups
 * return their results through a CallbackListener rather than a return value. Whitelist and
 * blacklist changes return a boolean and may throw.
 */
public interface IXPClient {

    /**
     * Initialize Local Caches and background jobs
     * 
     * @param config
     *            the config class containing subsystem instances
     * @param listener
     *            listener for cache state changes
     * @throws IXPClientInitializationException
     *             Exception thrown by client runtime
     */
    void init(IXPConfig config, CacheStateChangeListener listener) throws IXPClientInitializationException;

    /**
     * @return boolean representing whether the client is initialized
     */
    boolean isInitialized();

    /**
     * Reports whether the client is currently in online mode.
     */
    boolean isOnline();

    /**
     * Can throw IXPClientInitializationException, the same exception init declares, so switching
     * back to online mode can fail just as startup can.
     */
    void goOnline() throws IXPClientInitializationException;

    /**
     * Declares no checked exception, so going offline cannot report a failure to the caller.
     */
    void goOffline();

    /**
     * Evaluate the treatment for a given experiment id
     *
     * @param expId      - experiment id
     * @param entityId   - Entity Id of the user
     * @param context    - general contexts like UserAgent, OS or GEO data
     * @param options    - configurable assignment Options like allowDynamicWLBL for ignoring dynamic whitelist
     * @param callback   Callback listener which passes
     *                   Treatment as callback data
     */
    void getAssignment(int expId, EntityID entityId, Map<String, Object> context, AssignmentOptions options, CallbackListener<Treatment> callback);

    /**
     * Evaluate the treatment for a given experiment id
     *
     * @param expId      - experiment id
     * @param entityId   - Entity Id of the user
     * @param context    - general contexts like UserAgent, OS or GEO data
     * @param callback   Callback listener which passes
     *                   Treatment as callback data
     */
    void getAssignment(int expId, EntityID entityId, Map<String, Object> context, CallbackListener<Treatment> callback);

    /**
     * Evaluate the treatments for the experiments of a page with assignment options specified.
     *
     * @param  pageName  - page name
     * @param  entityId  - Entity Id of the user
     * @param  context   - general contexts like UserAgent, OS or GEO data
     * @param  filter    - AssignmentFilter dto class for specifying attributes for filtering experiments
     * @param  options   - configurable assignment Options like allowDynamicWLBL for ignoring dynamic whitelist
     * @param  callback  Callback listener which passes
     *                   List of Treatments as callback data
     */
    void getAssignment(String pageName, EntityID entityId, Map<String, Object> context, AssignmentFilter filter, AssignmentOptions options, CallbackListener<List<Treatment>> callback);

    /**
     * Evaluate the treatments for the experiments of a page.
     *
     * @param  pageName  - page name
     * @param  entityId  - Entity Id of the user
     * @param  context   - general contexts like UserAgent, OS or GEO data
     * @param  filter    - AssignmentFilter dto class for specifying attributes for filtering experiments
     * @param  callback  Callback listener which passes
     *                   List of Treatments as callback data
     */
    void getAssignment(String pageName, EntityID entityId, Map<String, Object> context, AssignmentFilter filter, CallbackListener<List<Treatment>> callback);

    /**
     * Evaluate the treatments for the experiments of a page, filtered by tags.
     *
     * @param  pageName  - page name
     * @param  entityId  - Entity Id of the user
     * @param  context   - general contexts like UserAgent, OS or GEO data
     * @param  include   - list of tags to be included when choosing experiments
     * @param  exclude   - list of tags to be excluded when choosing experiments
     * @param  callback  Callback listener which passes
     *                   List of Treatments as callback data
     */
    void getAssignment(String pageName, EntityID entityId, Map<String, Object> context, List<Integer> include, List<Integer> exclude, CallbackListener<List<Treatment>> callback);

    /**
     * Track the experience of an experiment for analytical purposes.
     *
     * @param origin Origin entity identifiers for the experience
     * @param experimentId The id of the experiment in which the tracking target was experienced
     * @param timestamp Timestamp experience of experiment
     */
    void trackExperiencedExperiment(EntityID origin, int experimentId, long timestamp);

    /**
     * Track events
     * 
     * @param events
     *            list of tracking events
     */
    void trackEvents(List<Event> events);

    /**
     * Add the whitelist to the backend
     * 
     * @param  entityId           Entity Id for the white list
     * @param  whitelist          List of optin tuples containing experiment key and treatment key
     * @return true on success.
     * @throws IllegalArgumentException on invalid arguments
     * @throws AssignmentException if the whitelist could not be added
     */
    boolean optInUserToTreatmentsWL(EntityID entityId, List<OptInTuple> whitelist) throws IllegalArgumentException, AssignmentException;

    /**
     * Remove the whitelist from the backend
     * 
     * @param  entityId        Entity Id for the white list
     * @param  whitelist       List of opt-in tuples
     * @return true on success.
     * @throws IllegalArgumentException on invalid arguments
     */
    boolean removeFromTreatmentsWL(EntityID entityId, List<OptInTuple> whitelist) throws IllegalArgumentException, AssignmentException;

    /**
     * Opt the user out of the given experiments by blacklisting
     * 
     * @param  entityId      Entity Id for the black list
     * @param  experimentIds List of experiment ids for optout
     * @return true on success
     * @throws IllegalArgumentException Unsupported parameter value.
     */
    boolean optOutUserFromExperimentsByBL(EntityID entityId, List<Integer> experimentIds) throws IllegalArgumentException, AssignmentException;

    /**
     * Remove userId from the blacklist
     * 
     * @param  entityId      Entity Id for the black list
     * @param  experimentIds List of experiment ids to be removed from the black list
     * @return true on success
     * @throws IllegalArgumentException  Unsupported parameter value.
     */
    boolean removeUserFromExperimentsBL(EntityID entityId, List<Integer> experimentIds) throws IllegalArgumentException, AssignmentException;

    /**
     * Flush any cached logs to the server
     */
    void flush();

    /**
     * Shutdown the client
     */
    void shutdown();

    /**
     * Context keys the SDK reserves for itself. Each is INTERNAL_CTX_PREFIX plus NAMESPACE_SEP
     * plus a name. Caller keys starting with "sdk." share this namespace.
     */
    final class IXPContextConstants {
        public static final String INTERNAL_CTX_PREFIX = "sdk";
        public static final String NAMESPACE_SEP = ".";
        /**
         * Concatenates to "sdk.txid".
         */
        public static final String TRANSACTION_ID_KEY = INTERNAL_CTX_PREFIX + NAMESPACE_SEP + "txid";

    }
}
