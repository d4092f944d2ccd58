/*
 * Shows a bottom-slide dialog that asks for a star rating and a comment about the documents
 * feature, then reports the result to analytics and server logging. show inflates the layout and
 * wires the close, skip and submit buttons. It also adds a text watcher that enables submit only
 * while the comment has non-blank text, then displays the dialog and tracks a show event. Submit
 * forwards feedback to postFeedback only when both a non-blank comment and a rating are present,
 * and closes the dialog either way.
 */
package ca.selviza.turbotaxuniversal.appshell.mydocs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatRatingBar

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R as MobileR
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.ui.BottomSlideDialogParent
import ca.selviza.turbotaxuniversal.ui.TTOBottomSlideDialog

import kotlin.math.roundToInt

class MyDocsFeedbackView(dialogParent: BottomSlideDialogParent) : TTOBottomSlideDialog(dialogParent) {

    fun show(context: Context) {
        useBottomSheetOnTablet = true
        val contentRoot = LayoutInflater.from(context).inflate(R.layout.view_mydocs_feedback, null)
        // If inflation yields null, no content is set and every later lookup is skipped through
        // the safe calls, but the dialog is still shown and the event still tracked.
        contentRoot?.let { setContent(it, false) }

        contentRoot?.findViewById<ImageView>(MobileR.id.close)?.setOnClickListener {
            close()
        }

        contentRoot?.findViewById<TTUButton>(MobileR.id.button_skip)?.setOnClickListener {
            close()
        }

        contentRoot?.findViewById<TTUButton>(MobileR.id.button_submit)?.setOnClickListener {
            val comment = contentRoot.findViewById<EditText>(MobileR.id.comment_input)?.text?.toString()
            // The comment is checked again here, so a blank comment is never posted even if the
            // button was enabled by other means.
            if (!comment.isNullOrBlank()) {
                // The fractional star rating is rounded half up, so 3.5 stars becomes 4 and 2.4
                // becomes 2.
                contentRoot.findViewById<AppCompatRatingBar>(MobileR.id.rating)?.rating?.roundToInt()?.let { rating ->
                    postFeedback(comment, rating)
                }
            }
            // Closing sits outside the checks, so submit dismisses the dialog whether or not
            // anything was posted.
            close()
        }

        contentRoot?.findViewById<EditText>(MobileR.id.comment_input)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The button is looked up again on every edit, so typing only whitespace keeps
                // submit disabled.
                contentRoot.findViewById<TTUButton>(MobileR.id.button_submit)?.isEnabled = !s.isNullOrBlank()
            }

        })

        show()

        KochavaEvent.MYDOCS_FEEDBACK_SHOW.track()
    }

    private fun postFeedback(comment: String, rating: Int) {
        KochavaEvent.MYDOCS_FEEDBACK_SUBMIT.track()
        // The rating and the full comment text go into one log line, for example "rating: 4,
        // feedback: great".
        Logger.i(Logger.Type.SERVER, "AndroidMyDocsFeedback", "rating: $rating, feedback: $comment")
    }
}
