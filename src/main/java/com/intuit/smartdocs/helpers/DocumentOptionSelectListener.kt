package com.intuit.smartdocs.helpers

/**
 * Told which upload option (camera, photo library, cloud) the user picked.
 */
interface DocumentOptionSelectListener {
    /**
     * The option may be null, so handlers must allow for no selection.
     */
    fun onOptionSelect(option: DocumentSelectionOption?)
}
