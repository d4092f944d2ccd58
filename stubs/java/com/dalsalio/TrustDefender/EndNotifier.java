// Stand-in for the device risk-profiling SDK (TrustDefender) completion callback; sign-in part.
package com.dalsalio.TrustDefender;

public interface EndNotifier {
    void complete(Profile.Result result);
}
