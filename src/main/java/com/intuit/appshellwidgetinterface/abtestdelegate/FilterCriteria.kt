package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * Criteria of a batch assignment request: applications, countries, a label pattern and
 * experiment ids.
 */
class FilterCriteria(
    val applications: Collection<String> = emptyList(),
    val countries: Collection<String> = emptyList(),
    val regExLabel: String? = null,
    val experimentIds: Collection<Int> = emptyList()
)
