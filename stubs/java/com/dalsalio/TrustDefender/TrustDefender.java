// Stand-in for the device risk-profiling SDK (TrustDefender); sign-in part. No profiling server can be had here: a
// profile request completes at once with the session id it was given, THM_OK once init was called, else THM_NOT_YET.
package com.dalsalio.TrustDefender;

public class TrustDefender {
    private static final TrustDefender INSTANCE = new TrustDefender();

    private volatile Config config;

    public static TrustDefender getInstance() {
        return INSTANCE;
    }

    public void init(Config config) {
        if (config == null || config.orgId == null) {
            throw new IllegalArgumentException("Org id is required");
        }
        this.config = config;
    }

    public void doProfileRequest(String sessionId, EndNotifier notifier) {
        notifier.complete(new Profile.Result(sessionId, config == null ? THMStatusCode.THM_NOT_YET : THMStatusCode.THM_OK));
    }
}
