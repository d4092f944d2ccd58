/*
 * Stores, reads and removes long values in one private preferences file that all three methods
 * share, reopening it by name on each call.
 */
package com.intuit.intuitappshelllib.util

import android.content.Context
import android.content.SharedPreferences

object AppShellSharedPreferences {
    private const val PREF_NAME = "App_Shell_Pref"

    @JvmStatic
    fun putLong(key: String, longValue: Long, context: Context) {
        val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        pref.edit().putLong(key, longValue).apply()
    }

    @JvmStatic
    fun getLong(key: String, context: Context): Long {
        val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from no entry.
        return pref.getLong(key, -1)
    }

    @JvmStatic
    fun clearKey(key: String, context:Context) {
        val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        pref.edit().remove(key).apply()
    }
}
