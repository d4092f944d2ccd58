// Stand-in for the scanner SDK's licence check (capture part). No key exists, so the licence is never active.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk;

import android.app.Activity;

public class ScanbotSDK {
    public ScanbotSDK(Activity activity) {
    }

    public boolean isLicenseActive() {
        return false;
    }
}
