/*
 * Enum singleton that starts AppDynamics instrumentation once, records startup events around that
 * start, and forwards user data and filtered breadcrumbs to it. init brackets the start with
 * INIT_APP_MONITOR_START and INIT_APP_MONITOR_END records. It also registers a crash callback that
 * reports crashes or ANRs back to the app as last events. leaveBreadcrumb reads its on flag and
 * minimum level from Configuration lazily, then sends only messages at or above that level.
 */
package ca.selviza.turbotaxuniversal.logging;

import android.content.Context;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import com.appdynamics.eumagent.runtime.AgentConfiguration;
import com.appdynamics.eumagent.runtime.CrashReportCallback;
import com.appdynamics.eumagent.runtime.CrashReportSummary;
import com.appdynamics.eumagent.runtime.Instrumentation;

import java.util.Collection;

public enum AppMonitorAndCrashLogger {
  INSTANCE;
  private static final String ANR = "AppNotResponding";
  /**
   * Makes repeat init calls skip the agent start; the start and end events are still recorded on
   * every call.
   */
  private boolean initCalled = false;
  private boolean isBreadcrumbEnabled = false;
  /**
   * Null means the breadcrumb settings have not been read yet; after a read it holds the level
   * name or a marker string.
   */
  private String breadCrumbLevelConfiguration = null;
  private BreadcrumbLevel mLevel;

  public void init(Context context) {
    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.INIT_APP_MONITOR_START, StartupEvents.StartUpEventType.BOOTSTRAP_START);
    if (!this.initCalled) {
      this.initCalled = true;
      AgentConfiguration config = AgentConfiguration.builder().withAppKey(Configuration.getAppDynamicsAppKey())
              .withContext(context)
              .withCompileTimeInstrumentationCheck(true)
              .withLoggingEnabled(true)
              .withScreenshotsEnabled(false)
              .withCrashCallback(new CrashReportCallback() {
                @Override
                public void onCrashesReported(Collection<CrashReportSummary> crashReportSummaries) {
                  // Reports are appended in order, so a crash followed by an ANR gives one string
                  // containing both, recorded as the ANR event.
                  StringBuilder errorBuilder = new StringBuilder("Error=");
                  for (CrashReportSummary report : crashReportSummaries) {
                    errorBuilder = errorBuilder.append("ExceptionClass=").append(report.exceptionClass).append(", ExceptionMessage=").append(report.exceptionMessage);
                    // The first ANR ends the scan and is reported instead of a crash, with the
                    // text gathered so far; any later reports are left out.
                    if (ANR.equals(report.exceptionClass)) {
                      TurboTaxUniversalApp.getInstance().addLastEventRecorded(StartupEvents.StartUpEventType.INIT_APP_MONITOR_ANR, errorBuilder.toString());
                      return;
                    }
                  }
                  TurboTaxUniversalApp.getInstance().addLastEventRecorded(StartupEvents.StartUpEventType.INIT_APP_MONITOR_CRASH, errorBuilder.toString());
                }
              }).build();
      Instrumentation.start(config);
    }
    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.INIT_APP_MONITOR_END, StartupEvents.StartUpEventType.INIT_APP_MONITOR_START);
  }

  public void sendUserData(String key, String value) {
    Instrumentation.setUserData(key, value);
  }

  public void leaveBreadcrumb(BreadcrumbLevel level, String message) {
    // If the flag is not "true", the settings stay null, breadcrumbs stay off, and the flag is
    // read again on the next call.
    if (breadCrumbLevelConfiguration == null && "true".equals(Configuration.getAppMonitoringBreadcrumbFlag())) {
      isBreadcrumbEnabled = true;
      breadCrumbLevelConfiguration = Configuration.getAppMonitoringBreadcrumbLevel();
      try {
        mLevel = BreadcrumbLevel.valueOf(breadCrumbLevelConfiguration);
      } catch (IllegalArgumentException e) {
        // A non-null marker stops the settings from being read again; an unknown level name falls
        // back to IMPORTANT.
        breadCrumbLevelConfiguration = "SKIP_NEXT_CHECK";
        mLevel = BreadcrumbLevel.IMPORTANT;
      }
    }

    // Ordinal compare: with IMPORTANT configured, GOOD_TO_HAVE (0) is dropped, while IMPORTANT (1)
    // and VERY_IMPORTANT (2) are sent.
    if (isBreadcrumbEnabled && (level.ordinal() >= mLevel.ordinal())) {
      Instrumentation.leaveBreadcrumb(message);
    }
  }

  /**
   * The constant order is the priority order used by leaveBreadcrumb, lowest first.
   */
  public enum BreadcrumbLevel {
    GOOD_TO_HAVE, IMPORTANT, VERY_IMPORTANT
  }
}
