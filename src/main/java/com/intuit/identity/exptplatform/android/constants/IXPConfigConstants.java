/*
 * Endpoint base URIs for each outgoing service in four environments, prefixed PROD, QAL, E2E and
 * PERF, plus default connect and read timeouts per service. The data service has V2 and V3 CDN
 * variants as well as a direct cache URI. Choosing among these per environment is left to code
 * that reads these constants.
 */
package com.intuit.identity.exptplatform.android.constants;

public class IXPConfigConstants {
	/**
	 * The V3 CDN URI is the V2 URI with v3/ appended, and each ends in a slash, so a relative
	 * metadata path can be appended directly.
	 */
	public static final String PROD_CDN_V2_DATASERVICE_URI = "https://cdn.example/ixp/sdk/metadata/";
	public static final String PROD_CDN_V3_DATASERVICE_URI = "https://cdn.example/ixp/sdk/metadata/v3/";
	/**
	 * The QAL, E2E and PERF CDN values are identical, so those three environments read metadata
	 * from the same host.
	 */
	public static final String QAL_CDN_V2_DATASERVICE_URI = "https://perfsp.cdn.example/ixp/sdk/metadata/";
	public static final String QAL_CDN_V3_DATASERVICE_URI = "https://perfsp.cdn.example/ixp/sdk/metadata/v3/";
	public static final String E2E_CDN_V2_DATASERVICE_URI = "https://perfsp.cdn.example/ixp/sdk/metadata/";
	public static final String E2E_CDN_V3_DATASERVICE_URI = "https://perfsp.cdn.example/ixp/sdk/metadata/v3/";
	public static final String PERF_CDN_V2_DATASERVICE_URI = "https://perfsp.cdn.example/ixp/sdk/metadata/";
	public static final String PERF_CDN_V3_DATASERVICE_URI = "https://perfsp.cdn.example/ixp/sdk/metadata/v3/";
	/**
	 * Direct data service URIs differ per environment only in the host suffix, and each ends with
	 * a slash for appending paths.
	 */
	public static final String PROD_DATASERVICE_URI = "https://experimentconfig.api.example/v2/cache/";
	public static final String QAL_DATASERVICE_URI = "https://experimentconfig-qal.api.example/v2/cache/";
	public static final String E2E_DATASERVICE_URI = "https://experimentconfig-e2e.api.example/v2/cache/";
	public static final String PERF_DATASERVICE_URI = "https://experimentconfig-prf.api.example/v2/cache/";
	/**
	 * Every tracking and event URI except the PERF pair ends in a batch path without a trailing
	 * slash, so it is used as-is rather than extended.
	 */
	public static final String PROD_TRACKINGSERVICE_URI = "https://events.platform.example/events/v1/ip-experiment-tracking/batch";
	public static final String PROD_EVENTTRACKING_URI = "https://events.platform.example/events/v1/ip-experiment-events/batch";
	/**
	 * QAL and E2E share the same tracking and event URIs.
	 */
	public static final String QAL_TRACKINGSERVICE_URI = "https://events-prfqdc.example/events/v1/ip-experiment-tracking/batch";
	public static final String QAL_EVENTTRACKING_URI = "https://events-prfqdc.example/events/v1/ip-experiment-events/batch";
	public static final String E2E_TRACKINGSERVICE_URI = "https://events-prfqdc.example/events/v1/ip-experiment-tracking/batch";
	public static final String E2E_EVENTTRACKING_URI = "https://events-prfqdc.example/events/v1/ip-experiment-events/batch";
	/**
	 * In PERF, tracking and event tracking point at the same URI, so both kinds of posts go to one
	 * endpoint.
	 */
	public static final String PERF_TRACKINGSERVICE_URI = "https://eventbus-e2e.example/v2/ip-experiment-tracking-perf/";
	public static final String PERF_EVENTTRACKING_URI = "https://eventbus-e2e.example/v2/ip-experiment-tracking-perf/";
	/**
	 * PAS URIs end in assignments/, while the TAGGEDID URIs below use the same host and API prefix
	 * without that segment.
	 */
	public static final String PROD_PAS_URI = "https://experimentassignment.api.example/api/v3/assignments/";
	public static final String QAL_PAS_URI = "https://experimentassignment-qal.api.example/api/v3/assignments/";
	public static final String E2E_PAS_URI = "https://experimentassignment-e2e.api.example/api/v3/assignments/";
	public static final String PERF_PAS_URI = "https://experimentassignment-prf.api.example/api/v3/assignments/";
	public static final String PROD_MONITORING_URI = "https://monitoring-sdk.experimentation.example/monitor";
	public static final String QAL_MONITORING_URI = "https://monitoring-sdk-qal.experimentation.example/monitor";
	public static final String E2E_MONITORING_URI = "https://monitoring-sdk-e2e.experimentation.example/monitor";
	public static final String PERF_MONITORING_URI = "https://monitoring-sdk-prf.experimentation.example/monitor";
	public static final String PROD_TAGGEDID_URI = "https://experimentassignment.api.example/api/v3/";
	public static final String QAL_TAGGEDID_URI = "https://experimentassignment-qal.api.example/api/v3/";
	public static final String E2E_TAGGEDID_URI = "https://experimentassignment-e2e.api.example/api/v3/";
	public static final String PERF_TAGGEDID_URI = "https://experimentassignment-prf.api.example/api/v3/";
	/**
	 * Tracking timeouts are twice those of the data, PAS and tag services, 10000 against 5000.
	 */
	public static final int DEFAULT_TRACKINGSERVICE_CX_TIMEOUT = 10000;
	public static final int DEFAULT_TRACKINGSERVICE_READ_TIMEOUT = 10000;
	public static final int DEFAULT_DATASERVICE_CX_TIMEOUT = 5000;
	public static final int DEFAULT_DATASERVICE_READ_TIMEOUT = 5000;
	public static final int DEFAULT_PAS_CX_TIMEOUT = 5000;
	public static final int DEFAULT_PAS_READ_TIMEOUT = 5000;
	public static final int DEFAULT_TAGSERVICE_CX_TIMEOUT = 5000;
	public static final int DEFAULT_TAGSERVICE_READ_TIMEOUT = 5000;
}
