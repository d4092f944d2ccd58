/*
 * Gson shape of the GetRegistrations result. Each AppRegistration starts with one app ID and one
 * key ID, and keyIDs can take further IDs. appRegs itself starts as null.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GetRegistrationsOut {
    @Expose public List<AppRegistration> appRegs;

    public static class AppRegistration {
        @Expose public String appID;
        @Expose public List<String> keyIDs = new ArrayList<>();

        public AppRegistration(String appID, String keyID) {
            this.appID = appID;
            keyIDs.add(keyID);
        }
    }
}
