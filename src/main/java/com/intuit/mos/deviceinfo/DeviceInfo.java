/*
 * Static helpers that read device and environment details from the Android Build constants, the
 * default Locale and TimeZone, and the telephony service; nothing is cached, so each call reads
 * the current value.
 */
package com.intuit.mos.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    public static String manufacturerName() {
        return Build.MANUFACTURER;
    }

    public static String modelName() {
        return Build.MODEL;
    }

    public static String osName() {
        // Maps the running SDK level to its constant name by reflection, so SDK_INT 29 matches the
        // field Q and returns "Q"; the first match in getFields order wins, and null comes back
        // when no field matches.
        Field[] fields = Build.VERSION_CODES.class.getFields();

        for (Field field : fields) {
            try {
                // Only the static constants are SDK levels (the Robolectric host adds an instance field).
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    String codeName = field.getName();
                    if (codeName.length() > 0) return codeName;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String carrierNetworkName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    public static String userLocale() {
        return Locale.getDefault().toString();
    }

    public static String timeZone() {
        return TimeZone.getDefault().getID();
    }
}
