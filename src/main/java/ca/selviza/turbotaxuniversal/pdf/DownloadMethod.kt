/*
 * Lists the two HTTP verbs a download can use, each with its name as text.
 */
package ca.selviza.turbotaxuniversal.pdf

enum class DownloadMethod(val type: String) {
    GET("GET"),
    POST("POST");
}
