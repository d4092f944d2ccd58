/*
 * Document operations, each carrying a fixed integer code from 0 to 3.
 */
package com.intuit.smartdocs.helpers

enum class DocumentAction(val value: Int) {
    PREVIEW(0),
    EDIT(1),
    DELETE(2),
    DOWNLOAD(3)
}
