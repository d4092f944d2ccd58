/*
 * Holds a client's name, version and a per-instance random UUID on top of the SDK identity from
 * SDKInfo. toString reports both parts, while getClientInfoForHeader leaves out the SDK part.
 */
package com.intuit.identity.exptplatform.android.tracking;

import java.util.UUID;

import lombok.Getter;

@Getter
public class ClientInfo extends SDKInfo {
    private String name;
    private String version;
    private String uuid;

    public ClientInfo() {
        super();
        this.name = "default";
        this.version = "0";
        this.uuid = UUID.randomUUID().toString();
    }

    public ClientInfo(String name, String version) {
       super();
        this.name = name;
        this.version = version;
        this.uuid = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        // With the no-arg constructor this reads "sdkClientInfo=default::0, uid=<uuid>, asdk=5.1.4
        // " followed by the parent library's text.
        return "sdkClientInfo=" + name + "::" + version +
               ", uid=" + uuid + ", " + super.toString();
    }

    public String getClientInfoForHeader() {
        return "sdkClientInfo=" + name + "::" + version + ", uid=" + uuid;
    }

}
