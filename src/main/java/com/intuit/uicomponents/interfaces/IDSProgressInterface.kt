/*
 * Progress value, settable directly or with optional animation.
 */
package com.intuit.uicomponents.interfaces

interface IDSProgressInterface {
    var loadingProgress: Int
    fun loadingProgress(progress: Int, animate: Boolean)
}
