// Stand-in for the device risk-profiling SDK (TrustDefender) configuration builder; sign-in part.
package com.dalsalio.TrustDefender;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class Config {
    long timeoutMillis;
    String fpServer;
    Context context;
    String orgId;

    public Config setTimeout(int timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
        return this;
    }

    public Config setFPServer(String server) {
        fpServer = server;
        return this;
    }

    public Config setContext(Context context) {
        this.context = context;
        return this;
    }

    public Config setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }
}
