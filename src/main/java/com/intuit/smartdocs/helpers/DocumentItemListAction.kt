/*
 * Three actions offered for a list item: edit, download and delete.
 */
package com.intuit.smartdocs.helpers

enum class DocumentItemListAction { EDIT, DOWNLOAD, DELETE }
