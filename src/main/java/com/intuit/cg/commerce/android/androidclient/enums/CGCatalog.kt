/*
 * Lists the catalogs a caller can choose between: TTO and TTO_CANADA.
 */
package com.intuit.cg.commerce.android.androidclient.enums

enum class CGCatalog {
    TTO,
    TTO_CANADA,
}
