/*
 * Inflates the appreciation layout into this slide dialog and wires both the close icon and the
 * next button to close, then shows the dialog.
 */
package ca.selviza.turbotaxuniversal.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton

/**
 * The "thank you" sheet shown after the notification preferences are saved.
 */
class NotificationAppreciationView(dialogParent: BottomSlideDialogParent) : TTOBottomSlideDialog(dialogParent) {

    fun show(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_notification_appreciation, null)?.run {
            setContent(this)
            // Both lookups are null-tolerant, so a layout that lacks either control still inflates
            // and shows.
            findViewById<ImageView>(R.id.close)?.setOnClickListener { close() }
            findViewById<TTUButton>(R.id.button_next)?.setOnClickListener { close() }
        }
        show(true)
    }
}
