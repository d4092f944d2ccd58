/*
 * Callbacks that receive an IAIntuitIntegration with a pending event count, then a flush success
 * flag.
 */
package com.intuit.analytics.intuitintegration;

public interface IAIntuitIntegrationListener {

    void flushRequired(IAIntuitIntegration iaIntuitIntegration, long eventCount);

    void flushCompleted(IAIntuitIntegration iaIntuitIntegration, boolean success);
}
