/*
 * Builds the protocol section of a message. protocolVersion is either a single name_version string
 * or a comma-joined list taken from discovery data, and discoveryInfo carries a copy that keeps
 * only the available authenticators.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.ProtocolType;

public class Protocol {
    public Protocol(ProtocolType protocolType, String protocolVersion) {
        this.protocolVersion = protocolType.protocolName() + "_" + protocolVersion;
    }

    public Protocol(boolean includeAllVersions, ProtocolType protocolType, DiscoveryInfo discoveryInfo) {
        StringBuilder protocolVersionBuilder = new StringBuilder();
        // If includeAllVersions is false, only major 1, minor 0 is kept. So versions 1.0 and 1.1
        // give a single entry, and if none qualify the string is empty.
        for (DiscoveryInfo.Version version : discoveryInfo.supportedUAFVersions) {
            if (!includeAllVersions) {
                if (version.major != 1 || version.minor != 0) {
                    continue;
                }
            }
            if (protocolVersionBuilder.length() > 0) {
                protocolVersionBuilder.append(",");
            }
            String versionStr = version.toString();
            protocolVersionBuilder.append(protocolType.protocolName() + "_" + versionStr);
        }
        this.protocolVersion = protocolVersionBuilder.toString();

        // The new DiscoveryInfo receives only the availableAuthenticators entries, so the
        // supported versions are not sent twice.
        final DiscoveryInfo reducedDiscoveryInfo = new DiscoveryInfo();
        reducedDiscoveryInfo.availableAuthenticators.addAll(discoveryInfo.availableAuthenticators);
        this.discoveryInfo = reducedDiscoveryInfo;
    }
    @Expose
    public DiscoveryInfo discoveryInfo;

    @Expose
    public String protocolVersion;

}
