package com.intuit.intuitappshelllib.config;

/**
 * Server environment the host app runs against; name() keys the per-environment URLs of
 * AppShellCoreConfig.json.
 */
public enum EnvironmentType {
    /**
     * Renaming a constant changes its lookup key into AppShellCoreConfig.json.
     */
    DEV,
    QA,
    E2E,
    PERF,
    PROD
}
