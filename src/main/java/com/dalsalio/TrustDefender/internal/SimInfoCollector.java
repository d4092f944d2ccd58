package com.dalsalio.TrustDefender.internal;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

class SimInfoCollector {
    private static final String tag = Log2.getTag(SimInfoCollector.class);

    /**
     * Collects carrier name, display name, ICC id, number, country and roaming state
     * for active subscriptions (keyed by sim slot index) and for further known
     * subscriptions (keyed by a running index).
     */
    @Nonnull
    static Map<String, String> collectSimInfo(Context context, final boolean isObfuscating) {
        // The returned map is never null. An early exit gives an empty map, and a caught exception
        // returns whatever was added before it.
        Map<String, String> returnValue = new HashMap<>();

        // if SDK is below 22 or feature is disabled return empty data
        if (FeatureFlags.OsInfo.Version.sdkInt < 22 || !FeatureFlags.Telephony.isEnabled()) {
            return returnValue;
        }

        // Holds the ICC id joined with the number for each active subscription, so the second pass
        // can skip subscriptions already written; a null number joins as the text "null", so ICC
        // id "A1" with no number gives "A1null".
        List<String> ssids = new ArrayList<>();
        // SubscriptionManager.from and getActiveSubscriptionInfoList need API level 22, which is
        // why the sdkInt check has to run before this line.
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if (subscriptionManager == null) {
            return returnValue;
        }
        try {
            List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
            if (list != null && list.size() > 0) {
                for (SubscriptionInfo info : list) {
                    // Keys are built from the slot index, so slot 0 yields cna0, dna0, ssa0, na0,
                    // ca0 and ra0; two entries reporting the same slot would overwrite each other.
                    int slotIndex = info.getSimSlotIndex();
                    MapFiller.putValue(info.getCarrierName().toString(), isObfuscating,
                                       "cna".concat(String.valueOf(slotIndex)), returnValue);
                    MapFiller.putValue(info.getDisplayName().toString(), isObfuscating,
                                       "dna".concat(String.valueOf(slotIndex)), returnValue);
                    // String.valueOf turns a null ICC id into the text "null" rather than passing
                    // null on.
                    MapFiller.putValue(String.valueOf(info.getIccId()), isObfuscating,
                                       "ssa".concat(String.valueOf(slotIndex)), returnValue);
                    MapFiller.putValue(info.getNumber(), isObfuscating,
                                       "na".concat(String.valueOf(slotIndex)), returnValue);
                    MapFiller.putValue(info.getCountryIso(), isObfuscating,
                                       "ca".concat(String.valueOf(slotIndex)), returnValue);
                    returnValue.put("ra".concat(String.valueOf(slotIndex)),
                                    info.getDataRoaming() == SubscriptionManager.DATA_ROAMING_DISABLE ? "disabled" : "enabled");
                    ssids.add(info.getIccId() + info.getNumber());
                }
            }

            // Counts only the subscriptions actually written in the second pass, so its keys run
            // from 0 with no gaps even when skipped entries sit in between.
            int listIndex = 0;
            Method getAllSubscriptionInfoList =
                    DisplayBase.findMethod(SubscriptionManager.class, "getAllSubscriptionInfoList");
            if (getAllSubscriptionInfoList != null) {
                Object result = DisplayBase.invokeMethod(subscriptionManager, getAllSubscriptionInfoList);
                if (result != null && result instanceof List) {
                    List allList = (List) result;
                    // With 2 active and 3 total subscriptions this pass runs, and the one not
                    // matched in ssids is written as cno0, dno0 and so on; equal sizes skip the
                    // pass entirely.
                    if (list == null || list.size() < allList.size()) {
                        for (SubscriptionInfo si : (List<SubscriptionInfo>) allList) {
                            // Matching uses the same ICC id plus number string as the first pass,
                            // so both passes must build it identically.
                            if (!ssids.contains(si.getIccId() + si.getNumber())) {
                                MapFiller.putValue(si.getCarrierName().toString(),
                                                   isObfuscating,
                                                   "cno".concat(String.valueOf(
                                                           listIndex)), returnValue);
                                MapFiller.putValue(si.getDisplayName().toString(),
                                                   isObfuscating,
                                                   "dno".concat(String.valueOf(
                                                           listIndex)), returnValue);
                                MapFiller.putValue(String.valueOf(si.getIccId()),
                                                   isObfuscating,
                                                   "sso".concat(String.valueOf(
                                                           listIndex)), returnValue);
                                MapFiller.putValue(si.getNumber(), isObfuscating,
                                                   "no".concat(String.valueOf(
                                                           listIndex)), returnValue);
                                MapFiller.putValue(si.getCountryIso(), isObfuscating,
                                                   "co".concat(String.valueOf(
                                                           listIndex)), returnValue);
                                returnValue.put("ro".concat(String.valueOf(listIndex)),
                                                si.getDataRoaming() ==
                                                SubscriptionManager.DATA_ROAMING_DISABLE ?
                                                "disabled" : "enabled");
                                listIndex++;
                            }
                        }
                    }
                }
            }
        } catch (SecurityException ignored) {
            // permission is not granted
        } catch (Exception ex) {
            // Any other failure is logged and the partially filled map is still returned.
            Log2.error(tag, ex.toString());
        }
        return returnValue;
    }
}
