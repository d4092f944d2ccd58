/*
 * Holds the product code strings and the integer purchase result codes for the billing package, as
 * vals on an object visible only inside this module.
 */
package com.intuit.cg.commerce.android.androidclient.billing.util

internal object Constants {
    val EMPTY = ""
    val FED = "FED"
    val MAX = "TTMAX"
    val MAXRT = "TTMAXRT"
    val STATE = "STATE"
    val FREEMAX = "TTFMAX"
    val FREEMAXRT = "TTFMAXRT"
    val FREEPLUS = "TTFP"
    val FREE_EXPERT_SERVICES = "TTFES"
    val EXPERT_SERVICES = "TTES"

    /**
     * Purchase result codes run consecutively from 5001 to 5005.
     */
    val PURCHASE_RESULT_SUCCESS = 5001
    val PURCHASE_FAILED = 5002
    val PURCHASE_FATAL_ERROR = 5003
    val PURCHASE_USER_CANCELED = 5004
    val PURCHASE_GENERIC_ERROR = 5005
}
