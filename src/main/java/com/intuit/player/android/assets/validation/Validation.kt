/*
 * Turns an asset's validation object into a Validation and renders it as an Android view. from
 * reads the severity, the message and an optional JavaScript dismiss function, and keeps the
 * player for the dismiss handler. viewBySeverity inflates a layout themed by the severity, writes
 * an italic message with an icon in front and shows a dismiss control only when a dismiss action
 * exists. The transient player and dismiss fields are left out of serialization.
 */
package com.intuit.player.android.assets.validation

import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.text.italic

import com.eclipsesource.v8.V8Function
import com.intuit.player.android.AndroidPlayer
import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.R
import com.intuit.player.jvm.j2v8.extensions.invoke
import com.intuit.player.jvm.j2v8.extensions.lock

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A validation message shown with a severity and an optional dismiss action.
 */
@Serializable
public data class Validation(
    @Transient
    public val player: AndroidPlayer? = null,
    /**
     * The severity of the validation issue.
     */
    public val severity: ValidationSeverity,
    /**
     * The validation information you want to display.
     */
    public val message: String,
    /**
     * Method that will be called if tapping your dismiss text.
     */
    @Transient
    public val dismiss: (() -> Unit)? = null,
) {
    public fun viewBySeverity(context: Context): View {
        // Wrapping the context in the severity's style lets the inflated layout pick up error or
        // warning text styling.
        val view = View.inflate(ContextThemeWrapper(context, severity.style), R.layout.validation, null)
        
        view.findViewById<TextView>(R.id.message_text).apply {
            buildSpannedString {
                italic {
                    // The ImageSpan replaces the single appended space with the severity icon, so
                    // the icon sits before the message.
                    inSpans(ImageSpan(context, severity.icon)) {
                        append(" ")
                    }
                    append(" $message")
                }
            }.let { text = it }
        }

        dismiss?.let {
            view.findViewById<TextView>(R.id.dismiss_text).apply {
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
                // The pending transaction is committed before dismiss runs; with no player, only
                // dismiss runs.
                setOnClickListener {
                    player?.commitPendingTransaction()
                    dismiss.invoke()
                }
            }
        } ?: run {
            view.findViewById<TextView>(R.id.dismiss_text).apply {
                visibility = View.GONE
            }
        }

        return view
    }

    public companion object {
        public fun from(context: AssetContext): Validation? {
            return context.asset.getObject("validation")?.let {
                // valueOf throws if the severity string matches no constant name exactly, so
                // "Error" fails; a dismiss value that is not a V8Function yields no dismiss
                // action.
                Validation(
                    player = context.player,
                    severity = ValidationSeverity.valueOf(it.getString("severity")),
                    message = it.getString("message"),
                    dismiss = it.get("dismiss")?.let { dismiss ->
                        (dismiss as? V8Function)?.let { v8Function ->
                            {
                                v8Function.lock {
                                    invoke()
                                }
                            }
                        }
                    },
                )
            }
        }
    }
}
