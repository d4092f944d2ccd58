/*
 * Names the two supported protocols, each with a short name string that protocolName() returns;
 * for example, FIDO2 gives "web".
 */
package com.dorrotro.android.client.appsdk;

public enum ProtocolType {

    UAF("uaf"),
    FIDO2("web");


    public final String mProtocolName;

    ProtocolType(String protocolName) {
        mProtocolName = protocolName;
    }

    public String protocolName(){
        return mProtocolName;
    }

    public static class Exception extends java.lang.Exception{}
}
