/*
 * Fetches the set of treatment tags recorded for an entity from a tag data service over HTTP. The
 * constructor creates the HTTP client and, when the flag is set, a circuit breaker and retry
 * policy. getTreatmentTagsForId runs its lookup directly or through failsafe, depending on whether
 * these exist, and converts every failure into an IXPException.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.client.RetryProperties;
import com.intuit.identity.exptplatform.android.constants.HttpClientConstants;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.TagDataService;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.enums.TagTypeEnum;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.Callable;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

public class TagDataServiceImpl implements TagDataService {

    private static final String GET_TAGS_SERVICE_NAME = "GetTags";

    private RetryPolicy getTagsRetryPolicy;
    private CircuitBreaker getTagsCB;
    private HttpClient.TaggedIdHttpClient taggedIdHttpClient;
    private ClientInfo clientInfo;

    public TagDataServiceImpl(ClientInfo clientInfo, URI ttdsURI, int ttdsCXTimeout, int ttdsReadTimeout, boolean isEnableRetriesAndCircuitBreakers,
                              RetryProperties retryProperties) {
        this.clientInfo = clientInfo;
        this.taggedIdHttpClient = new HttpClient.TaggedIdHttpClient(clientInfo, ttdsURI, ttdsCXTimeout, ttdsReadTimeout, HttpClientConstants.TAGDATA_SERVICE_MAX_IDLE_CONNECTIONS);
        // Both failsafe objects are created under the same flag, so either both are set or both
        // are null.
        if (isEnableRetriesAndCircuitBreakers) {
            getTagsCB = IXPFailsafe.getCircuitBreaker(clientInfo, retryProperties, GET_TAGS_SERVICE_NAME );
        }
        if (isEnableRetriesAndCircuitBreakers) {
            getTagsRetryPolicy = IXPFailsafe.getRetryPolicy(retryProperties, IXPException.class );
        }
    }

    public Set<Integer> getTreatmentTagsForId(final EntityID entityID, final TagTypeEnum tagTypeEnum) throws IXPException {

        Callable<Set<Integer>> callable = new Callable<Set<Integer>>() {
            public Set<Integer> call() throws IXPException {
                // Sends the tag type's toString form and the entity's ID; a null tagTypeEnum or
                // entityID fails inside the call.
                return taggedIdHttpClient.getTags(tagTypeEnum.toString(), entityID.getID());
            }
        };

        try {
            return (getTagsCB == null && getTagsRetryPolicy == null) ? callable.call() : IXPFailsafe.getFailSafeConfiguration(getTagsRetryPolicy, getTagsCB).get(callable);
        }catch (Exception exception){
            // Failsafe wrappers are unwrapped first, so the new IXPException's message and cause
            // describe the underlying error. An IXPException from the client is still wrapped in a
            // new one.
            Exception e = IXPFailsafe.extractFailsafeExceptionCause(exception);
            throw new IXPException(e.toString(),e);
        }
    }

}
