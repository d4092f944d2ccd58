// Stand-in for the AppDynamics agent's configuration (not served by the registry): the builder members that are called.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

public final class AgentConfiguration {
    final String appKey;
    final String applicationName;
    final Context context;
    final boolean loggingEnabled;
    final boolean screenshotsEnabled;
    final boolean compileTimeInstrumentationCheck;
    final CrashReportCallback crashCallback;

    private AgentConfiguration(Builder b) {
        appKey = b.appKey;
        applicationName = b.applicationName;
        context = b.context;
        loggingEnabled = b.loggingEnabled;
        screenshotsEnabled = b.screenshotsEnabled;
        compileTimeInstrumentationCheck = b.compileTimeInstrumentationCheck;
        crashCallback = b.crashCallback;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String appKey;
        private String applicationName;
        private Context context;
        private boolean loggingEnabled;
        private boolean screenshotsEnabled;
        private boolean compileTimeInstrumentationCheck;
        private CrashReportCallback crashCallback;

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withLoggingEnabled(boolean enabled) {
            this.loggingEnabled = enabled;
            return this;
        }

        public Builder withScreenshotsEnabled(boolean enabled) {
            this.screenshotsEnabled = enabled;
            return this;
        }

        public Builder withCompileTimeInstrumentationCheck(boolean check) {
            this.compileTimeInstrumentationCheck = check;
            return this;
        }

        public Builder withCrashCallback(CrashReportCallback callback) {
            this.crashCallback = callback;
            return this;
        }

        public AgentConfiguration build() {
            return new AgentConfiguration(this);
        }
    }
}
