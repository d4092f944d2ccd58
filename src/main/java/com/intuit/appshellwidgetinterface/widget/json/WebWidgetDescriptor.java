/*
 * Plain holder for a web-hosted widget's descriptor: public fields with no defaults, so any left
 * unset stays null, plus nested web app and hydration settings.
 */
package com.intuit.appshellwidgetinterface.widget.json;

import java.util.List;

/**
 * Descriptor of a widget hosted by a web app.
 */
public class WebWidgetDescriptor implements IWidgetDescriptor {
   public String id;
   public String version;
   public WidgetType widgetType;
   public List<SupportedPlatform> supportedPlatforms;
   public PlatformConfiguration platformConfiguration;

   public static class PlatformConfiguration {
      public String supportedWebApp;
      public String hydrationStrategy;
      public String hydrationTargetUrlAlias;
   }

   @Override
   public String toString() {
      // Leaves out platforms and platform configuration.
      return "WebWidgetDescriptor{id=" + id + ", version=" + version + ", widgetType=" + widgetType + "}";
   }
}
