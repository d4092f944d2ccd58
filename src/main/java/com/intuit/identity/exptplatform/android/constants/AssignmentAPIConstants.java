/*
 * String codes naming assignment operations: opt-in and opt-out assignments and their deletion,
 * lookups by id, lookups by business unit with app, country, label or id filters, and three
 * lookups whose names contain PERS_API.
 */
package com.intuit.identity.exptplatform.android.constants;

public class AssignmentAPIConstants {
	public static final String OPT_IN_ASSIGNMENT = "OPT_IN_ASSIGNMENT";
	public static final String OPT_OUT_ASSIGNMENT = "OPT_OUT_ASSIGNMENT";
	public static final String DEL_OPT_IN_ASSIGNMENT = "DEL_OPT_IN_ASSIGNMENT";
	public static final String DEL_OPT_OUT_ASSIGNMENT = "DEL_OPT_OUT_ASSIGNMENT";
	public static final String ASSGMT_BY_ID = "BY_ID";
	public static final String ASSGMT_BY_BU = "BY_BU";
	public static final String ASSGMT_BY_BU_FILT = "BY_BU_FILT";
	public static final String ASSGMT_BY_BU_FILT_APP = "BY_BU_FILT_APP";
	public static final String ASSGMT_BY_BU_FILT_COUNTRY = "BY_BU_FILT_COUNTRY";
	/**
	 * The value is BY_BU_LABEL, without the FILT that appears in the constant's name, so compare
	 * against this constant rather than a string built from its name.
	 */
	public static final String ASSGMT_BY_BU_FILT_LABEL = "BY_BU_LABEL";
	public static final String ASSGMT_BY_BU_FILT_IDS = "BY_BU_FILT_IDS";
	public static final String ASSGNMT_BY_PERS_API_ID_LISTS = "BY_P_API_ID_LISTS";
	public static final String ASSGNMT_BY_PERS_API_FILT = "BY_P_API_FILT";
	public static final String ASSGNMT_BY_PERS_API = "BY_P_API";





}
