/*
 * Supplies subclasses a base URL, resolved from isPCI on each read.
 */
package com.intuit.fdp.android.documentservice.service

import com.intuit.fdp.android.documentservice.utils.getBaseUrl

open class BaseService(val isPCI : Boolean) {
    val baseUrl get() = getBaseUrl(isPCI)
}
