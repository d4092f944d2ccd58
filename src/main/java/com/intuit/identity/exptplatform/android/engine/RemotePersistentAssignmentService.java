/*
 * Implements the persistent assignment operations as HTTP calls through one
 * PersistentAssignmentHttpClient. Each public method packages its arguments into a Callable and
 * runs it either directly or through a failsafe policy. That policy is built from a retry policy
 * and circuit breaker, which exist only when the constructor flag is set. Any exception from the
 * call or from failsafe is rethrown as a new AssignmentException whose message is the original's
 * toString. The four opt-in and opt-out methods share getBooleanResponseAfterRetry for the
 * execution step, while the three lookups repeat it inline.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.client.AssignmentOptions;
import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.constants.HttpClientConstants;
import com.intuit.identity.exptplatform.android.exceptions.AssignmentException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.persistence.AssignmentContextWithOptions;
import com.intuit.identity.exptplatform.android.persistence.AssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.AssignmentRequestWithIDLists;
import com.intuit.identity.exptplatform.android.persistence.OptInAssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.OptOutAssignmentRequest;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

public class RemotePersistentAssignmentService implements PersistentAssignmentService {

    private static final String SERVICE_NAME = "RemotePersistentAssignmentService";

    /**
     * Holds the HTTP client created once in the constructor and shared by all seven operations.
     */
    private HttpClient.PersistentAssignmentHttpClient persistentAssignmentHttpClient;
    private CircuitBreaker circuitBreaker;
    private RetryPolicy retryPolicy;

    /**
     * Package-private, so instances come from within this package. The circuit breaker and the
     * retry policy are created together or not at all, which keeps the null checks in each call
     * consistent.
     */
    RemotePersistentAssignmentService(final ClientInfo clientInfo, URI ccsURI, int ccsCXTimeout, int ccsReadTimeout, boolean enableRetriesAndCircuitBreakers, RetryProperties retryProperties) {
        // The idle connection limit comes from PERSISTENT_SERVICE_MAX_IDLE_CONNECTIONS rather than
        // from a constructor argument.
        persistentAssignmentHttpClient = new HttpClient.PersistentAssignmentHttpClient(clientInfo, ccsURI, ccsCXTimeout, ccsReadTimeout, HttpClientConstants.PERSISTENT_SERVICE_MAX_IDLE_CONNECTIONS);
        if (enableRetriesAndCircuitBreakers) {
            circuitBreaker = IXPFailsafe.getCircuitBreaker(clientInfo, retryProperties, SERVICE_NAME);
        }
        if (enableRetriesAndCircuitBreakers) {
            retryPolicy = IXPFailsafe.getRetryPolicy(retryProperties, AssignmentException.class);
        }
    }

    @Override
    public Treatment getRemoteAssignment(final EntityID entityID, final int expId, final Map<String, Object> context, final AssignmentOptions options, final String conversationID)
            throws AssignmentException {
        // entityID.getID() and the request body are evaluated inside the callable, so a null
        // entityID ends as an AssignmentException rather than a bare NullPointerException.
        Callable<Treatment> callable = new Callable<Treatment>() {
            public Treatment call() throws Exception {
                return persistentAssignmentHttpClient.getRemoteAssignment(entityID.getID(),
                        expId,
                        AssignmentContextWithOptions.builder()
                                .context(context)
                                .assignmentOptions(options)
                                .build(),
                        conversationID);
            }
        };

        try {
            // When retries are disabled both fields are null, and the callable runs once on the
            // calling thread.
            return (circuitBreaker == null && retryPolicy == null) ? callable.call() : IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker).get(callable);
        } catch (Exception e) {
            // An AssignmentException from the client is wrapped again rather than rethrown.
            // Failsafe's own exceptions are wrapped as caught, without the cause extraction used
            // by the polling and tag services.
            throw new AssignmentException(e.toString(), e);
        }
    }

    @Override
    public List<Treatment> getRemoteAssignments(final EntityID entityID, final String businessUnit, final Map<String, Object> context, final AssignmentFilter assignmentFilter,
                                                final AssignmentOptions options, final String conversationID) throws AssignmentException {
        // Builds an AssignmentRequest holding the filter, context and options, while the business
        // unit goes as a separate argument.
        Callable<List<Treatment>> callable = new Callable<List<Treatment>>() {
            public List<Treatment> call() throws Exception {
                return persistentAssignmentHttpClient.getRemoteAssignments(entityID.getID(),
                        businessUnit,
                        AssignmentRequest.builder()
                                .assignmentFilter(assignmentFilter)
                                .context(context)
                                .options(options)
                                .build(),
                        conversationID);
            }
        };

        try {
            // Returns whatever list the client gives, including an empty or null list, without
            // checking it.
            return (circuitBreaker == null && retryPolicy == null) ? callable.call() : IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker).get(callable);
        } catch (Exception e) {
            throw new AssignmentException(e.toString(), e);
        }
    }

    @Override
    public List<Treatment> getRemoteAssignments(final EntityID entityID, final String businessUnit, final Map<String, Object> context, final List<Integer> listOfExptIdsNoRestriction,
                                                final List<Integer> listOfPAEsExistingAssignmentOnly, final String conversationID) throws AssignmentException {
        // Same flow as the filter overload, but the body is an AssignmentRequestWithIDLists
        // carrying the two experiment ID lists and the context; this variant sends no
        // AssignmentOptions.
        Callable<List<Treatment>> callable = new Callable<List<Treatment>>() {
            public List<Treatment> call() throws Exception {
                return persistentAssignmentHttpClient.getRemoteAssignments(entityID.getID(),
                        businessUnit,
                        AssignmentRequestWithIDLists.builder()
                                .listOfExptIdsNoRestriction(listOfExptIdsNoRestriction)
                                .listOfPAEsExistingAssignmentOnly(listOfPAEsExistingAssignmentOnly)
                                .context(context)
                                .build(),
                        conversationID);
            }
        };

        try {
            return (circuitBreaker == null && retryPolicy == null) ? callable.call() : IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker).get(callable);
        } catch (Exception e) {
            throw new AssignmentException(e.toString(), e);
        }
    }

    public Boolean optInAssignments(final OptInAssignmentRequest optInAssignmentRequest) throws AssignmentException {
        // A null request throws NullPointerException here, before any HTTP call and outside the
        // AssignmentException wrapping.
        Objects.requireNonNull(optInAssignmentRequest);

        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return persistentAssignmentHttpClient.optInAssignments(optInAssignmentRequest);
            }
        };
        return getBooleanResponseAfterRetry(callable);
    }

    public Boolean deleteOptInAssignments(final OptInAssignmentRequest optInAssignmentRequest) throws AssignmentException {
        // Same null check and shared execution as optInAssignments; only the client method
        // differs.
        Objects.requireNonNull(optInAssignmentRequest);

        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return persistentAssignmentHttpClient.deleteOptInAssignments(optInAssignmentRequest);
            }
        };
        return getBooleanResponseAfterRetry(callable);
    }

    public Boolean optOutAssignments(final OptOutAssignmentRequest optOutAssignmentRequest) throws AssignmentException {
        // Same null check as optInAssignments before calling the client's opt-out method.
        Objects.requireNonNull(optOutAssignmentRequest);

        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return persistentAssignmentHttpClient.optOutAssignments(optOutAssignmentRequest);
            }
        };
        return getBooleanResponseAfterRetry(callable);
    }

    public Boolean deleteOptOutAssignments(final OptOutAssignmentRequest optOutAssignmentRequest) throws AssignmentException {
        Objects.requireNonNull(optOutAssignmentRequest);

        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return persistentAssignmentHttpClient.deleteOptOutAssignments(optOutAssignmentRequest);
            }
        };
        return getBooleanResponseAfterRetry(callable);
    }

    /**
     * Shared runner for the four Boolean calls: it executes the callable directly or through
     * failsafe and wraps any failure in AssignmentException.
     */
    private Boolean getBooleanResponseAfterRetry(final Callable<Boolean> callable) throws AssignmentException {
        boolean response;

        try {
            // The result is unboxed into a primitive inside the try. A null Boolean from the
            // client therefore raises NullPointerException here and is reported as an
            // AssignmentException instead of returning null.
            response = (circuitBreaker == null && retryPolicy == null) ? callable.call() :
                    IXPFailsafe.getFailSafeConfiguration(retryPolicy, circuitBreaker).get(callable);
        } catch (Exception exception) {
            throw new AssignmentException(exception.toString(), exception);
        }
        return response;
    }

    @Override
    public String toString() {
        // Returns the fixed service name, the same string used to name the circuit breaker.
        return SERVICE_NAME;
    }

}
