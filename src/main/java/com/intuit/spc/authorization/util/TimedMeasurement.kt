package com.intuit.spc.authorization.util

import android.os.SystemClock

/** Measures the time since it was made. */
class TimedMeasurement {
    /**
     * elapsedRealtime counts through deep sleep and ignores wall-clock changes.
     */
    private val startMillis = SystemClock.elapsedRealtime()

    val elapsedMillis: Long
        get() = SystemClock.elapsedRealtime() - startMillis
}
