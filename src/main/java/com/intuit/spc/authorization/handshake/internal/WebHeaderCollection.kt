/*
 * Holds response headers keyed without regard to letter case, so a lookup finds a header however
 * its name is capitalized.
 */
package com.intuit.spc.authorization.handshake.internal

import java.util.TreeMap

/** Response headers, looked up case-insensitively. */
class WebHeaderCollection {
    /**
     * `CASE_INSENSITIVE_ORDER` makes "content-type" and "Content-Type" one key. If the input map
     * holds both, the one iterated later replaces the earlier.
     */
    private val headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)

    fun setComplexHeaders(complexHeaders: Map<String, List<String>>) {
        // Clearing first makes each call replace the whole set instead of merging with the
        // previous one.
        headers.clear()
        complexHeaders.forEach { (name, values) ->
            headers[name] = values
        }
    }

    /**
     * Only the first value of a multi-valued header is returned. An absent header or an empty
     * value list gives null.
     */
    fun getHeaderValue(name: String): String? = headers[name]?.firstOrNull()
}
