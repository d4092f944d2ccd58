/*
 * Wraps the source record of one search result, null until set.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

data class Hit(var _source: Source? = null)
