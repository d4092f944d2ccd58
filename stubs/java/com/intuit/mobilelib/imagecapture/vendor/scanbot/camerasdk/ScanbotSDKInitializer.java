// Stand-in for the scanner SDK's initializer (capture part). There is no licence key: the SDK is set
// up without one, so ScanbotSDK reports the licence inactive.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk;

import android.app.Application;

public class ScanbotSDKInitializer {
    public ScanbotSDKInitializer() {
    }

    public void initialize(Application application) {
    }
}
