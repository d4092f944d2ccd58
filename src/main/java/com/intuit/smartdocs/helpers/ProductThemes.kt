/*
 * Parcelable pair of product and theme, defaulting to intuit and light, so it can be passed in an
 * Intent or Bundle.
 */
package com.intuit.smartdocs.helpers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProductThemes(var product: Product = Product.intuit, var theme: Theme = Theme.light):Parcelable {
    enum class Product {
        turbotax,
        quickbooks,
        proconnect,
        intuit
    }

    enum class Theme {
        light,
        dark
    }
}
