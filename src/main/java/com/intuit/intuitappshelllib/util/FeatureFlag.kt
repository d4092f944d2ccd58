/*
 * Holds per-instance on/off switches for Feature values, starting with shell internal timing on
 * and async web-session hydration off.
 */
package com.intuit.intuitappshelllib.util

import com.intuit.intuitappshelllib.Enum.Feature

/**
 * This class is used to define FeatureFlag components.
 */
class FeatureFlag {
    private val featureFlagMap: MutableMap<Feature, Boolean> = mutableMapOf()

    init {
        featureFlagMap[Feature.SHELL_INTERNAL_TIMING] = true
        featureFlagMap[Feature.HYDRATE_WEBSESSION_ASYNC] = false
    }

    fun enable(feature: Feature) {
        featureFlagMap[feature] = true
    }

    fun disable(feature: Feature) {
        featureFlagMap[feature] = false
    }

    fun isEnabled(feature: Feature): Boolean {
        // Features never set report false, the same as disabled ones.
        return featureFlagMap[feature] ?: false
    }
}
