// Stand-in (fido part) for the FIDO UAF client API UAFMessage of the FIDO Alliance spec; no artifact is served.
package org.fidoalliance.uaf.client;

import com.google.gson.JsonObject;

/**
 * UAF message carried in the "message" intent extra: the UAF protocol message plus optional data.
 */
public class UAFMessage {
    public String uafProtocolMessage;
    public JsonObject additionalData;

    /**
     * The additional data as JSON text, or null.
     */
    public String getAdditionalData() {
        return additionalData == null ? null : additionalData.toString();
    }
}
