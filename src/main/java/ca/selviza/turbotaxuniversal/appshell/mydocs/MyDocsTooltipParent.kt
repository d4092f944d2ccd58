/*
 * Host contract for running page script, showing positioned tooltips and opening the list.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

interface MyDocsTooltipParent {
    fun evaluateJavascript(script: String, onResult: (String) -> Unit)
    fun showTooltipAtLocation(tooltip: MyDocsTooltip)
    fun showListWidget()
}
