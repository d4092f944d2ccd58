/*
 * Exposes the Quebec abbreviation as a compile-time constant in the JVM class ProvinceKt.
 */
@file:JvmName("ProvinceKt")

package ca.selviza.turbotaxuniversal.models

const val QuebecAbbr = "QC"
