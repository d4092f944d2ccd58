package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * Selects the experiments an assignment request is about.
 */
interface ExperimentFilter<T> {
    /**
     * Maps each key to its allowed values; a set holds no duplicates.
     */
    fun filter(): Map<String, Set<T>>
}
