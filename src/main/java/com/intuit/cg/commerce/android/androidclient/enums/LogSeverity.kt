/*
 * Severity levels; without a delegate, each maps to Log.i, Log.d or Log.e.
 */
package com.intuit.cg.commerce.android.androidclient.enums

enum class LogSeverity {
    INFO,
    DEBUG,
    ERROR,
}
