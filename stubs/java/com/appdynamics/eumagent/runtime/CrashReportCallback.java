// Stand-in for the AppDynamics agent's crash callback (not served by the registry).
package com.appdynamics.eumagent.runtime;

import java.util.Collection;

public interface CrashReportCallback {
    void onCrashesReported(Collection<CrashReportSummary> crashReportSummaries);
}
