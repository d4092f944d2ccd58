package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * A class that helps you get the assignment result based on a particular ExperimentId.
 */
class IXPExperimentIdFilter<T>(val experimentId: Int, val context: Map<String, Any> = emptyMap(), val options: RemoteOptions = RemoteOptions()): ExperimentFilter<T> {
    /**
     * Always returns an empty map; experimentId, context and options are carried as properties.
     */
    override fun filter(): Map<String, Set<T>> {
        return emptyMap()
    }
}
