// Stand-in for the CWAC camera fork's DeviceProfile (capture part): a plain device with no quirks.
package com.commonsware.cwac.camera;

import android.content.Context;

public class DeviceProfile {
    private static final DeviceProfile INSTANCE = new DeviceProfile();

    public static DeviceProfile getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isCustomRom() {
        return false;
    }
}
