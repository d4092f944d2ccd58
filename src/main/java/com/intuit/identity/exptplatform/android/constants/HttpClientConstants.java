/*
 * Idle-connection limits for each outgoing service, and format strings for the paths of remote
 * assignment requests.
 */
package com.intuit.identity.exptplatform.android.constants;

public class HttpClientConstants {	
	public static final int DATA_SERVICE_MAX_IDLE_CONNECTIONS = 2;
	public static final int TRACKING_SERVICE_MAX_IDLE_CONNECTIONS = 2;
	public static final int MONITORING_SERVICE_MAX_IDLE_CONNECTIONS = 2;
	public static final int PERSISTENT_SERVICE_MAX_IDLE_CONNECTIONS = 4;
	public static final int TAGDATA_SERVICE_MAX_IDLE_CONNECTIONS = 4;
	/**
	 * The two %s slots are filled in argument order, business unit then user; e.g. String.format
	 * with "bu1" and "u1" gives businessUnits/bu1/users/u1.
	 */
	public static final String REMOTE_GET_ASSIGNMENTS_PATH_EXTENSION = "businessUnits/%s/users/%s";
	public static final String REMOTE_GET_ASSIGNMENT_PATH_EXTENSION = "experiments/%s/users/%s";
	public static final String REMOTE_GET_ASSIGNMENT_BY_ID_LISTS_PATH_EXTENSION = "businessUnits/%s/experiments/users/%s";

}
