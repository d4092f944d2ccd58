/*
 * Lists the widget kinds, each tied to one string that Gson reads through SerializedName and that
 * fromValue matches by scanning every constant.
 */
package com.intuit.appshellwidgetinterface.widget.json;

import com.google.gson.annotations.SerializedName;

public enum WidgetType {
   @SerializedName("web")
   WEB("web"),
   @SerializedName("native")
   NATIVE("native"),
   @SerializedName("reactNative")
   REACT_NATIVE("reactNative");

   private final String value;

   WidgetType(String value){
      this.value = value;
   }

   public String getValue(){
      return value;
   }

   public static WidgetType fromValue(String value){
      for(WidgetType current : WidgetType.values()){
         // The match is case-sensitive. Unknown text or null matches nothing and ends in the
         // exception below.
         if(current.value.equals(value) ){
            return current;
         }
      }
      throw new IllegalArgumentException(value);
   }
}
