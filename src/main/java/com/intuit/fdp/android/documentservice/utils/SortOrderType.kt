/*
 * Enumerates the two sort directions, asc and desc, for ordering results.
 */
package com.intuit.fdp.android.documentservice.utils

enum class SortOrderType {
    asc, desc
}
