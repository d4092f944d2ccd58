/*
 * Gson maps these constants to and from lowercase android, ios and web.
 */
package com.intuit.appshellwidgetinterface.widget.json;

import com.google.gson.annotations.SerializedName;

public enum SupportedPlatform {
   @SerializedName("android")
   ANDROID,
   @SerializedName("ios")
   IOS,
   @SerializedName("web")
   WEB
}
