/*
 * Groups the list of search results with their total; both are nullable.
 */
package com.intuit.fdp.android.documentservice.model.essearchresponse

data class Hits(var hits: List<Hit>? = null, var total: Total? = null)
