/*
 * Value type carrying one product family name, with generated equality.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class ProductFamilyEntity(
    val productFamily: String,
)
