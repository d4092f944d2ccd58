/*
 * Fixed set of analytics action kinds, each carrying the lowercase string held in value for
 * reporting.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class ActionType(val value: String) {
    VIEWED("viewed"),
    ENGAGED("engaged"),
    STARTED("started"),
    COMPLETED("completed"),
    SELECTED("selected"),
    CANCELLED("cancelled"),
    FAILED("failed"),
    CLICKED("clicked"),
    UPLOAD("upload"),
    SELECT("select"),
    SWIPED("swiped")
}
