package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

public class Notify {
    /**
     * The field name gcm is the JSON key, so renaming it changes the wire format.
     */
    @Expose
    public NotificationID gcm;

    /**
     * Push registration id and the sender id it was requested for.
     */
    public static class NotificationID {
        @Expose
        public String id;
        @Expose
        public String senderID;
    }
}
