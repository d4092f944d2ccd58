package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * This class defines filter for fetching assignment result in batches
 */
class IXPExperimentBatchFilter<T>(
    val businessUnit: String,
    val context: Map<String, Any> = emptyMap(),
    filter: FilterCriteria,
    val options: RemoteOptions = RemoteOptions()
) : ExperimentFilter<T> {

    /**
     * Keeps the constructor's filter criteria, which is a plain parameter, as a readable property.
     */
    val assignmentFilter: FilterCriteria = filter

    /**
     * Always returns an empty map; the criteria and options are held for callers that read the
     * properties.
     */
    override fun filter(): Map<String, Set<T>> {
        return emptyMap()
    }
}
