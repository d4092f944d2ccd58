/*
 * Plain holder for a widget descriptor, including the main entry and platform settings; all fields
 * are public, and any left unset stays null.
 */
package com.intuit.appshellwidgetinterface.widget.json;

import java.util.List;

/**
 * Descriptor of a widget (web, native or React Native), as found in plugin configuration.
 */
public class WidgetDescriptor implements IWidgetDescriptor {
   public String id;
   public String version;
   public String main;
   public WidgetType widgetType;
   public List<SupportedPlatform> supportedPlatforms;
   public PlatformConfiguration platformConfiguration;

   public static class PlatformConfiguration {
      public String hydrationStrategy;
      public String hydrationTargetUrlAlias;
      public List<String> supportedWebShells;
      /**
       * Android-only settings sit one level deeper, so reading customWidgetProxy needs both
       * platformConfiguration and android non-null.
       */
      public Android android;

      public static class Android {
         public String customWidgetProxy;
      }
   }

   @Override
   public String toString() {
      return "WidgetDescriptor{id=" + id + ", version=" + version + ", main=" + main + ", widgetType=" + widgetType + "}";
   }
}
