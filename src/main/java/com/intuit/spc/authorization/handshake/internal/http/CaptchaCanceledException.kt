/*
 * Declares one shared exception object with a fixed message. Its stack trace is captured once,
 * when the object is first created.
 */
package com.intuit.spc.authorization.handshake.internal.http

object CaptchaCanceledException : Exception("Captcha was canceled.")
