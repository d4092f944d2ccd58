package com.intuit.smartdocs.statemgmt

/**
 * Applies one action to the widgets' states: SetInputProps registers a widget with its input
 * props (a widget id already there keeps its statuses), UpdateInputProp changes one prop,
 * UpdateUploadStatus replaces the status that equals the given one (same document) or adds it, and
 * ResetUpdateStatusStore drops the statuses but keeps the input props. Other actions leave the
 * state as it is.
 */
fun rootReducer(state: SmartDocsState, action: Any): SmartDocsState {
    // Every branch except UpdateUploadStatus builds a new map, so earlier states stay unchanged.
    return when (action) {
        is SetInputProps -> SmartDocsState(HashMap(state.stateMap).apply {
            put(action.widgetId, state.stateMap[action.widgetId]?.copy(inputProps = action.inputProps)
                ?: WidgetState(inputProps = action.inputProps))
        })
        is UpdateInputProp -> {
            // An unknown widget id leaves the state as it is.
            val widgetState = state.stateMap[action.widgetId] ?: return state
            SmartDocsState(HashMap(state.stateMap).apply {
                put(action.widgetId, widgetState.copy(inputProps = widgetState.inputProps + (action.key to action.value)))
            })
        }
        is UpdateUploadStatus -> {
            // Changes the status collection in place and returns the same state object.
            // Remove-then-add swaps an equal status for the new instance. The lock serializes
            // concurrent updates to one widget.
            state.stateMap[action.widgetId]?.documentStatus?.let { statuses ->
                synchronized(statuses) {
                    statuses.remove(action.uploadStatus)
                    statuses.add(action.uploadStatus)
                }
            }
            state
        }
        is ResetUpdateStatusStore -> {
            val widgetState = state.stateMap[action.widgetId] ?: return state
            SmartDocsState(HashMap(state.stateMap).apply {
                put(action.widgetId, WidgetState(inputProps = widgetState.inputProps))
            })
        }
        else -> state
    }
}
