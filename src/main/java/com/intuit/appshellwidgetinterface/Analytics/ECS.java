/*
 * Gathers the schema vocabulary of an analytics event: fixed values for org, purpose, platform and
 * integration, and the key each field is written under. Keys come from getValue rather than
 * name(), since several differ from their constant names.
 */
package com.intuit.appshellwidgetinterface.Analytics;

/**
 * Event schema (ECS) names: the field keys of an analytics event and the values some fields take.
 */
public class ECS {
    /**
     * Placeholder for a field nobody set; compared by identity.
     */
    public static final String NoValueProvided = "NoValueProvided";

    /**
     * Constant names are lowercase, so name() and toString() yield the lowercase text, here ip.
     */
    public enum Org {
        ip
    }

    public enum Purpose {
        prod
    }

    public enum Platform {
        android
    }

    public enum Integration {
        /**
         * The value holds a space, so getValue, not name(), gives the display text Adobe
         * Analytics.
         */
        ADOBE_ANALYTICS("Adobe Analytics");

        private final String value;

        Integration(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Maps each field to its key, e.g. ecsVersion gives ecs_version; object_detail keeps an
     * underscore in its constant name while UI.objectDetail does not.
     */
    public enum Field {
        org("org"),
        purpose("purpose"),
        platform("platform"),
        ecsVersion("ecs_version"),
        scope("scope"),
        scopeArea("scope_area"),
        screen("screen"),
        action("action"),
        object("object"),
        object_detail("object_detail"),
        ivid("ivid"),
        eventSenderPurpose("event_sender_purpose");

        private final String value;

        Field(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Every UI key carries a ui_ prefix, e.g. action gives ui_action, unlike Field.action's
         * plain action.
         */
        public enum UI {
            accessPoint("ui_access_point"),
            action("ui_action"),
            object("ui_object"),
            objectDetail("ui_object_detail");

            private final String value;

            UI(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        public enum AdobeAnalytics {
            marketingCloudVisitorId("marketingCloudVisitorId");

            private final String value;

            AdobeAnalytics(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        public enum Extended {
            options("options");

            private final String value;

            Extended(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
