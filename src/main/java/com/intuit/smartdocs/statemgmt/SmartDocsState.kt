/*
 * Root store state, holding widget states keyed by widget id and empty by default.
 */
package com.intuit.smartdocs.statemgmt

import java.util.HashMap

data class SmartDocsState(
    val stateMap: HashMap<String, WidgetState> = HashMap()
)
