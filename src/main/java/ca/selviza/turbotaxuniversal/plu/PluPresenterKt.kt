/*
 * Saved-state map keys written by stateToSave and read back in attachToView.
 */
@file:JvmName("PluPresenterKt")

package ca.selviza.turbotaxuniversal.plu

const val BUNDLE_KEY_RECOMMENDED_SKU = "RECOMMENDED_SKU"
const val BUNDLE_KEY_DETAIL_GROUP = "DETAIL_GROUP"
