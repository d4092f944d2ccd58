package com.intuit.spc.authorization.ui.common

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.intuit.spc.authorization.R

/**
 * Simple Dialog fragment to show a progress indicator with an optional title and message.
 *
 * @constructor Create empty Progress dialog fragment
 */
class ProgressDialogFragment : DialogFragment() {

    companion object {

        private const val TITLE_RES_ID = "TITLE_RES_ID"
        private const val MESSAGE_RES_ID = "MESSAGE_RES_ID"

        /**
         * Creates a new instance of the dialog.
         *
         * @param title The title res id shown in the dialog (optional)
         * @param message The message text res id shown in the dialog (optional)
         * @return An instance of the dialog.
         */
        fun newInstance(
                @StringRes title: Int,
                @StringRes message: Int
        ): ProgressDialogFragment {
            val progressDialogFragment = ProgressDialogFragment()
            val arguments = Bundle()
            // A value of -1 means no title, so the key is left out of the arguments and the dialog
            // shows no title.
            if (title != -1) {
                arguments.putInt(TITLE_RES_ID, title)
            }
            if (message != -1) {
                arguments.putInt(MESSAGE_RES_ID, message)
            }
            // Passing the ids through the arguments bundle lets them survive the fragment being
            // recreated by the system.
            progressDialogFragment.arguments = arguments
            return progressDialogFragment
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val progressDialogView = activity!!.layoutInflater.inflate(R.layout.dialog_progress, null)
        val builder = AlertDialog.Builder(activity!!).setView(progressDialogView)

        getStringResource(TITLE_RES_ID)?.let { builder.setTitle(it) }
        getStringResource(MESSAGE_RES_ID)?.let { progressDialogView.findViewById<TextView>(R.id.message).setText(it) }

        // The dialog cannot be dismissed by back press or by touching outside it, so the host must
        // dismiss it when the work ends.
        this.isCancelable = false
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * A missing key reads back as 0, so 0 is treated as no resource and returns null, and the
     * matching part is skipped.
     */
    private fun getStringResource(key: String): Int? {
        return (arguments?.getInt(key))?.let { stringResId ->
            if (stringResId == 0) {
                null
            } else {
                stringResId
            }
        }
    }

}
