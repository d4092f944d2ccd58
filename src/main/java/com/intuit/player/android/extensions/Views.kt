package com.intuit.player.android.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper

/** Makes this view the only child of the container (none when null). */
fun View?.into(container: ViewGroup) {
    // Cleared first, so a null view leaves the container empty.
    container.removeAllViews()
    // addView throws for a view that already has a parent, so it is detached from any old one
    // first.
    this?.let {
        (it.parent as? ViewGroup)?.removeView(it)
        container.addView(it)
    }
}

/** Makes these views, in order and skipping nulls, the children of the container. */
fun List<View?>.into(container: ViewGroup) {
    container.removeAllViews()
    // Detached the same way; the list order becomes the order of the children.
    filterNotNull().forEach {
        (it.parent as? ViewGroup)?.removeView(it)
        container.addView(it)
    }
}

/** This context with the styles laid over its theme, later ones on top. */
fun Context.overlayStyles(@StyleRes vararg styles: Int): Context =
    styles.fold(this) { context, style -> ContextThemeWrapper(context, style) }
