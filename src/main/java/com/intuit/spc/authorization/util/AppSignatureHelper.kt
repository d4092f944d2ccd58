/*
 * Reads the signing signatures of an installed package using the deprecated GET_SIGNATURES flag.
 * It returns an empty array when the package info holds none.
 */
package com.intuit.spc.authorization.util

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.pm.Signature

object AppSignatureHelper {
    @Suppress("DEPRECATION")
    @SuppressLint("PackageManagerGetSignatures")
    @JvmStatic
    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature> =
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
}
