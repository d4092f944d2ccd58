/*
 * Declares how a widget reads its context: the user, the realm, the server environment, the host
 * app and its own identity. It also defines the value classes that carry them. Some values come
 * back from direct getters and others arrive through an ICompletionCallback. Each value class
 * flattens itself to string entries with toMap, and UserInfo also offers toMapWithPhones, which
 * keeps the phone list as an object.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Context delegate (current environment, realm, etc.)
 */
public interface IContextDelegate extends IDelegate{
    UserInfo getUserInfo();
    void getUserInfoAsync(ICompletionCallback<Object> callback);
    RealmInfo getRealmInfo();
    void getRealmInfoAsync(ICompletionCallback<RealmInfo> callback);
    ServerInfo getServerInfo();
    HostAppInfo getHostAppInfo();
    WidgetInfo getWidgetInfo();
    void getAdditionalContextInfo(ICompletionCallback<Map<String, Object>> callback);

    class UserInfo {

        public enum PhoneType {
            NONE("NONE"),
            MAIN("MAIN"),
            WORK("WORK"),
            HOME("HOME"),
            MOBILE("MOBILE"),
            FAX("FAX"),
            RECOVERY("RECOVERY");

            private final String type;

            PhoneType(String type) {
                this.type = type;
            }

            /**
             * This overloads equals for a String rather than overriding Object.equals, and it
             * compares the label, so MOBILE.equals("MOBILE") is true; passing a PhoneType uses the
             * enum's own identity equals instead.
             */
            public boolean equals(String other){
                return type.equals(other);
            }

            public String toString(){
                return type;
            }
        }

        public static class UserProfilePhone {
            public String phoneNumber;
            public PhoneType type;

            public UserProfilePhone(String num, PhoneType type) {
                this.phoneNumber = num;
                this.type = type;
            }
        }


        public String userId;
        public String email;
        public String firstName;
        public String lastName;
        public List<UserProfilePhone> phones;

        /**
         * The short form leaves the names and phones null, so toMap then writes null names and
         * leaves out the phones key.
         */
        public UserInfo(String userId, String email) {
            this.userId = userId;
            this.email = email;
            this.firstName = null;
            this.lastName = null;
            this.phones = null;
        }

        public UserInfo(
            String userId,
            String email,
            String firstName,
            String lastName,
            List<UserProfilePhone> phones
        ) {
            this.userId = userId;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phones = phones;
        }

        public Map<String, String> toMap() {
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("userId", userId);
            userInfo.put("email", email);
            userInfo.put("firstName", firstName);
            userInfo.put("lastName", lastName);
            // With a null list there is no phones key, and an empty list gives an empty string;
            // two phones, MOBILE 111 and WORK 222, give "MOBILE:111|WORK:222", because the
            // separator is skipped after the last entry. Each phone needs a non-null type here.
            if (phones != null) {
                // Phones are flattened as "TYPE:number" entries joined by "|"
                StringBuffer phonesStr = new StringBuffer("");
                for (int i = 0; i < phones.size(); i++) {
                    UserProfilePhone phoneObj = phones.get(i);
                    phonesStr.append(phoneObj.type.type);
                    phonesStr.append(":");
                    phonesStr.append(phoneObj.phoneNumber);

                    if (i < phones.size() -1) {
                        phonesStr.append("|");
                    }
                }

                userInfo.put("phones", phonesStr.toString());
            }
            return userInfo;
        }

        /**
         * This returns the same four name and id entries, but with the phone list as the list
         * object itself, which may be null, instead of a joined string.
         */
        public Map<String, Object> toMapWithPhones() {
            Map<String, Object> userInfo = new HashMap<>();
            userInfo.put("userId", userId);
            userInfo.put("email", email);
            userInfo.put("firstName", firstName);
            userInfo.put("lastName", lastName);
            userInfo.put("phones", phones);
            return userInfo;
        }
    }

    class RealmInfo {
        public String realmName;
        public String realmId;
        public String realmCountryCode;

        /**
         * The two-argument form takes the name before the id and leaves realmCountryCode null.
         */
        public RealmInfo(String realmName, String realmId) {
            this.realmName = realmName;
            this.realmId = realmId;
        }

        /**
         * The argument order here is id, name, country, which is the reverse of the two-argument
         * form for name and id, so swapping constructors means swapping arguments too.
         */
        public RealmInfo(String realmId, String realmName, String realmCountryCode) {
            this.realmId = realmId;
            this.realmName = realmName;
            this.realmCountryCode = realmCountryCode;
        }

        public Map<String, String> toMap() {
            Map<String, String> realmInfo = new HashMap<>();
            realmInfo.put("realmId", realmId);
            realmInfo.put("realmName", realmName);
            // The country code key is written only when a code is set, so a realm built with two
            // arguments yields a map with just realmId and realmName.
            if (realmCountryCode != null) {
                realmInfo.put("realmCountryCode", realmCountryCode);
            }
            return realmInfo;
        }
    }

    class ServerInfo {
        public Environment environment;

        /**
         * The string is turned into an Environment by Environment.parse, so both constructors end
         * up holding the enum.
         */
        public ServerInfo(String environment) {
            this.environment = Environment.parse(environment);
        }

        public ServerInfo(Environment environment) {
            this.environment = environment;
        }

        public Map<String, String> toMap() {
            Map<String, String> serverInfo = new HashMap<>();
            // toMap needs a non-null environment, since it calls toString on it.
            serverInfo.put("environment", environment.toString());
            return serverInfo;
        }
    }

    class HostAppInfo {
        public String appName;
        public String appVersion;
        public String appID;
        public String appToken;
        public Locale locale;
        public BuildType buildType;
        public String sku;
        public String offeringID;

        public HostAppInfo(String name, String version, String id, String token, Locale locale, String buildType, String sku, String offeringId) {
            this.appName = name;
            this.appVersion = version;
            this.appID = id;
            this.appToken = token;
            this.locale = locale;
            // The string form converts the build type with BuildType.parse, and the other
            // constructor takes the enum directly.
            this.buildType = BuildType.parse(buildType);
            this.sku = sku;
            this.offeringID = offeringId;
        }

        public HostAppInfo(String name, String version, String id, String token, Locale locale, BuildType buildType, String sku, String offeringId) {
            this.appName = name;
            this.appVersion = version;
            this.appID = id;
            this.appToken = token;
            this.locale = locale;
            this.buildType = buildType;
            this.sku = sku;
            this.offeringID = offeringId;
        }

        public Map<String, String> toMap() {
            Map<String, String> hostAppInfo = new HashMap<>();
            hostAppInfo.put("appName", appName);
            hostAppInfo.put("appVersion", appVersion);
            hostAppInfo.put("appID", appID);
            hostAppInfo.put("appToken", appToken);
            // A null locale is written as an empty string under the deviceLocale key, but
            // buildType must be non-null because toString is called on it; sku is not written to
            // the map.
            hostAppInfo.put("deviceLocale", locale != null ? locale.toString() : "");
            hostAppInfo.put("buildType", buildType.toString());
            hostAppInfo.put("offeringID", offeringID);
            return hostAppInfo;
        }
    }

    class WidgetInfo {
        public String widgetId;
        public String widgetVersion;

        /**
         * The version argument is stored as widgetVersion, which toMap writes under the same key
         * name.
         */
        public WidgetInfo(String widgetId, String version) {
            this.widgetId = widgetId;
            this.widgetVersion = version;
        }

        public Map<String, String> toMap() {
            Map<String, String> widgetInfo = new HashMap<>();
            widgetInfo.put("widgetId", widgetId);
            widgetInfo.put("widgetVersion", widgetVersion);
            return widgetInfo;
        }
    }
}
