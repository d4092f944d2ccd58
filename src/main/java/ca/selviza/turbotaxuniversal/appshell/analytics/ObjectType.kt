/*
 * Lists UI object kinds, each carrying the lowercase string reported as its value.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class ObjectType(val value: String) {
    CONTENT("content"),
    TASK("task"),
    SCREEN("screen"),
    BUTTON("button"),
    LINK("link"),
    ICON("icon")
}
