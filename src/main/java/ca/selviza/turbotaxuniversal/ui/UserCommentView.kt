/*
 * Shows a feedback sheet where the user can close it, skip it or submit a typed comment. show
 * inflates the layout, hands it to the dialog as content, wires the three buttons and a text
 * watcher, and only then displays the dialog. Each button sends a paired Kochava and Segment event
 * before closing. Only submit marks feedback as collected in shared preferences and sends the
 * comment to the server log. The submit button's enabled state tracks whether the comment field
 * holds non-blank text.
 */
package ca.selviza.turbotaxuniversal.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton
import ca.selviza.turbotaxuniversal.logging.Logger

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks

class UserCommentView(dialogParent: BottomSlideDialogParent) : TTOBottomSlideDialog(dialogParent) {

    fun show(context: Context) {
        useBottomSheetOnTablet = true
        // Inflating with a null parent means the root's layout params are not resolved against any
        // container.
        val contentRoot = LayoutInflater.from(context).inflate(R.layout.view_feedback_comment, null)
        contentRoot?.let {
            setContent(it, false)
        }

        contentRoot?.findViewById<ImageView>(ca.selviza.turbotax.mobile.R.id.close)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, object : View.OnClickListener {
                override fun onClick(v: View) {
                    KochavaEvent.UX_FEEDBACK_CLOSE.track()
                    SegmentEvent.FEEDBACK_SCREEN_CLOSED.track()
                    close()
                }
            })
        }

        contentRoot?.findViewById<TTUButton>(ca.selviza.turbotax.mobile.R.id.button_skip)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    KochavaEvent.UX_FEEDBACK_SKIP.track()
                    SegmentEvent.FEEDBACK_SCREEN_SKIP.track()
                    close()
                }
            })
        }

        contentRoot?.findViewById<TTUButton>(ca.selviza.turbotax.mobile.R.id.button_submit)?.let {
            InstrumentationCallbacks.setOnClickListenerCalled(it, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Recorded before the text is read, so a submit marks feedback as collected
                    // even if no comment gets logged; close and skip never record it.
                    SharedPreferencesUtil.setUserFeedbackCollected(v.context)
                    KochavaEvent.UX_FEEDBACK_SUBMIT.track()
                    SegmentEvent.FEEDBACK_SCREEN_SUBMIT.track()

                    contentRoot?.let {
                        it.findViewById<EditText>(ca.selviza.turbotax.mobile.R.id.comment_input)?.let { editText ->
                            editText.text?.toString()?.let { comment ->
                                if (comment.isNotBlank()) {
                                    // A comment of only spaces is dropped here; any other text
                                    // goes to the server log under the tag AndroidUserComment.
                                    Logger.i(Logger.Type.SERVER, "AndroidUserComment", comment)
                                }
                            }
                        }
                    }
                    close()
                }
            })
        }

        contentRoot?.findViewById<EditText>(ca.selviza.turbotax.mobile.R.id.comment_input)?.addTextChangedListener(object :
                TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null, empty or whitespace-only text disables submit, and a single non-blank
                // character enables it, e.g. " " disables and " a" enables.
                contentRoot?.findViewById<TTUButton>(ca.selviza.turbotax.mobile.R.id.button_submit)?.isEnabled = !(s?.isBlank() ?: true)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // Called last, so the sheet appears only after every listener is attached.
        show()
    }
}
