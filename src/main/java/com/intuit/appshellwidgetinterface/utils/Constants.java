/*
 * Shared string constants: a version value, the names for app, realm, widget, user, device and
 * event values, and a two-character separator.
 */
package com.intuit.appshellwidgetinterface.utils;

public class Constants {
   public static final String ECS_VERSION = "4.0.0";

   public static final String APP_TOKEN = "appToken";
   public static final String APP_ID = "appID";
   public static final String REALM_ID = "realmId";
   public static final String OFFERING_ID = "offeringID";
   public static final String WIDGET_ID = "widgetId";
   public static final String NATIVE_WIDGET_TYPE = "nativeWidgetType";
   public static final String BUILD_TYPE = "buildType";
   public static final String ENVIRONMENT = "environment";
   public static final String USER_ID = "userId";
   public static final String EMAIL = "email";
   public static final String FIRST_NAME = "firstName";
   public static final String LAST_NAME = "lastName";
   public static final String PHONES = "phones";
   public static final String TYPE = "type";
   /**
    * Unlike the names around it, this is a separator value, not a field name.
    */
   public static final String TOKENIZER = "##";
   public static final String APP_NAME = "appName";
   public static final String APP_VERSION = "appVersion";
   public static final String REALM_COUNTRY_CODE = "realmCountryCode";
   public static final String REALM_NAME = "realmName";
   /**
    * The constant is called LOCALE but its text is deviceLocale, so anyone searching by the string
    * must look for that value.
    */
   public static final String LOCALE = "deviceLocale";
   public static final String WIDGET_VERSION = "widgetVersion";
   /**
    * This value is snake_case, unlike the camelCase names above, so it has to be matched exactly
    * as written.
    */
   public static final String EVENT_NAME = "event_name";
}
