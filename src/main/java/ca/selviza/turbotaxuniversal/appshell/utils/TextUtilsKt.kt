/*
 * Top-level string helpers, compiled into a class named TextUtilsKt for Java callers: URL decoding
 * that logs failures and returns null, and a null-tolerant non-empty check.
 */
@file:JvmName("TextUtilsKt")

package ca.selviza.turbotaxuniversal.appshell.utils

import android.text.TextUtils
import ca.selviza.turbotaxuniversal.logging.Logger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Decodes a URL encoded string, returns null if it cannot be decoded
 */
fun String.getPlainText(): String? {
    // For example, "a%20b" and "a+b" both decode to "a b", while a truncated escape such as "%2"
    // throws IllegalArgumentException and yields null.
    return try {
        URLDecoder.decode(this, "UTF-8")
    } catch (e: IllegalArgumentException) {
        Logger.e(Logger.Type.ALL, "TextUtils", "getPlainText encodedString=$this exception=" + e.message, e)
        null
    } catch (e: UnsupportedEncodingException) {
        Logger.e(Logger.Type.ALL, "TextUtils", "getPlainText encodedString=$this exception=" + e.message, e)
        null
    }
}

fun isNotEmpty(string: String?): Boolean = !TextUtils.isEmpty(string)
