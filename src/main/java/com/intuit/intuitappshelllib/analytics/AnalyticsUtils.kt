package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS

object AnalyticsUtils {

    /**
    * Places a value into a Map with a provided key. If {@param obj} is null, {@param key} will be added, with a
    * value of {@NoValueProvided} i.e.
    * [key: [NoValueProvided]
    */
    fun safePut(map : MutableMap<String, Any>, key: String, obj: Any?) {
        // Null values are never stored, so readers can tell an absent field from one never set.
        map.put(key, obj ?: ECS.NoValueProvided)
    }
}
