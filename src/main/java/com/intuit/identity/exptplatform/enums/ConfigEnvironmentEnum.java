/*
 * Binds each deployment environment to seven endpoints: config data cache, assignment tracking,
 * event tracking, the pas assignments API, monitoring, a tagged-id base and a CDN copy of SDK
 * metadata. Each constant passes its URIs by position in the constructor's order, so inserting or
 * reordering one argument shifts every later endpoint. Callers pick a constant and read the
 * endpoints through the getters, whose names don't always match the field names.
 */
package com.intuit.identity.exptplatform.enums;

import java.net.URI;

public enum ConfigEnvironmentEnum {
	QAL(URI.create("https://cfg-qal.example/v2/cache/"),
			URI.create("https://events-stage.example/trinity/v1/ip-experiment-tracking/batch"),
			URI.create("https://events-stage.example/trinity/v1/ip-experiment-events/batch"),
			URI.create("https://assign-qal.example/api/v3/assignments/"),
            URI.create("https://monitor-qal.example/monitor"),
            URI.create("https://assign-qal.example/api/v3/"),
            URI.create("https://cdn-stage.example/ixp/sdk/metadata/v3/")),
	PROD(URI.create("https://cfg.example/v2/cache/"),
        URI.create("https://events.example/trinity/v1/ip-experiment-tracking/batch"),
        URI.create("https://events.example/trinity/v1/ip-experiment-events/batch"),
        URI.create("https://assign.example/api/v3/assignments/"),
        URI.create("https://monitor.example/monitor"),
        URI.create("https://assign.example/api/v3/"),
        URI.create("https://cdn.example/ixp/sdk/metadata/v3/")),
	/**
	 * Pre-production has its own config, assignment and monitoring hosts but shares the staging
	 * event-tracking and CDN endpoints with QAL.
	 */
	PRE_PROD(URI.create("https://cfg-e2e.example/v2/cache/"),
			URI.create("https://events-stage.example/trinity/v1/ip-experiment-tracking/batch"),
			URI.create("https://events-stage.example/trinity/v1/ip-experiment-events/batch"),
			URI.create("https://assign-e2e.example/api/v3/assignments/"),
            URI.create("https://monitor-e2e.example/monitor"),
            URI.create("https://assign-e2e.example/api/v3/"),
            URI.create("https://cdn-stage.example/ixp/sdk/metadata/v3/")),
	/**
	 * Here the assignment-tracking and events-tracking slots hold the same URI, so both kinds of
	 * tracking go to one perf bus endpoint, and the CDN endpoint is the staging one.
	 */
	PERF(URI.create("https://cfg-prf.example/v2/cache/"),
            URI.create("https://bus-e2e.example/v2/ip-experiment-tracking-perf/"),
            URI.create("https://bus-e2e.example/v2/ip-experiment-tracking-perf/"),
			URI.create("https://assign-prf.example/api/v3/assignments/"),
            URI.create("https://monitor-prf.example/monitor"),
            URI.create("https://assign-prf.example/api/v3/"),
            URI.create("https://cdn-stage.example/ixp/sdk/metadata/v3/"));


	URI dataServiceURI;
	URI assignmentTrackingURI;
    URI eventsTrackingURI;
	URI pasURI;
	URI monitoringURI;
	/**
	 * In every constant this has the same host and version path as pasURI, minus the trailing
	 * assignments segment.
	 */
	URI taggedIdURI;
    URI cdnDataServiceURI;
	
	ConfigEnvironmentEnum(URI dataServiceURI, URI assignmentTrackingURI,  URI eventsTrackingURI, URI pasURI,
                          URI monitoringURI, URI taggedIdURI, URI cdnDataServiceURI) {
		this.dataServiceURI = dataServiceURI;
		this.assignmentTrackingURI = assignmentTrackingURI;
        this.eventsTrackingURI = eventsTrackingURI;
		this.pasURI = pasURI;
		this.monitoringURI = monitoringURI;
		this.taggedIdURI = taggedIdURI;
        this.cdnDataServiceURI = cdnDataServiceURI;
	}
	
	public URI getPasURI(){
		return pasURI;
	}
	
	public URI getDataServiceURI() {
		return dataServiceURI;
	}

    /**
     * Returns the assignment-tracking endpoint; it differs from getEventTrackingURI in every
     * environment except PERF.
     */
    public URI getTrackingServiceURI() {
        return assignmentTrackingURI;
    }

    public URI getEventTrackingURI() {
        return eventsTrackingURI;
    }

    public URI getCDNDataServiceURI() {
        return cdnDataServiceURI;
    }


	public URI getMonitoringURI() {
		return monitoringURI;
	}
	 
	public URI getTaggedIdURI(){
		return taggedIdURI;
	}
}
