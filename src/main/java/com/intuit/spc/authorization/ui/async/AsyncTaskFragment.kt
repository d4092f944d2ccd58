package com.intuit.spc.authorization.ui.async

import android.content.DialogInterface
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.FragmentWithConfig
import com.intuit.spc.authorization.ui.common.ProgressDialogFragment

/**
 * A [FragmentWithConfig] that can show and dismiss a progress dialog and alert dialogs.
 */
abstract class AsyncTaskFragment<T: Parcelable> : FragmentWithConfig<T>() {
    private var progressDialogFragment: ProgressDialogFragment? = null

    /**
     * Show the wait dialog.
     *
     * @param messageResId A [StringRes] message text to be shown in the wait dialog.
     */
    protected fun showProgressDialog(@StringRes messageResId: Int = R.string.please_wait) {
        // Any previous dialog is dismissed first, so at most one progress dialog is tracked at a
        // time.
        dismissProgressDialog()
        try {
            // Without an attached activity nothing is shown, and the old reference stays even
            // though it was dismissed.
            activity?.let {
                progressDialogFragment = ProgressDialogFragment.newInstance(
                        -1,
                        messageResId
                )
                progressDialogFragment?.show(childFragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG)
            }
        }
        catch (e: Exception) {
            // Failures while showing are logged and swallowed, so callers never see an exception
            // from here.
            Logger.getInstance().log(e)
        }
    }

    fun dismissProgressDialog() {
        try {
            // Allowing state loss lets this run after the state is saved without throwing; the
            // reference is not cleared.
            progressDialogFragment?.dismissAllowingStateLoss()
        }
        catch (e: Exception) {
            Logger.getInstance().log(e)
        }
    }

    /**
     * This cancelable dialog is an easier way to dismiss the dialog when an action needs to be
     * taken when an error occurs.
     */
    fun showCancelableDialog(
            title: String?,
            message: String?,
            onDismiss: (() -> Unit)? = null
    ) {
        // A null message falls back to the default error text; with no context the builder is null
        // and nothing is shown.
        val dialogBuilder = getDialogBuilder(
                title,
                message ?: getString(R.string.default_error)
        )
                ?.setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }?.setOnDismissListener {
                    // Runs on every dismissal, whether from OK, back or touching outside, since
                    // the builder is cancelable.
                    onDismiss?.invoke()
                }?.create()
        dialogBuilder?.show()
    }

    /**
     * Shows a not-cancelable dialog with a positive and a negative button, each with an optional
     * handler.
     */
    fun showNonCancelableDialogWithTwoButtons(
            title: String,
            message: String?,
            positiveButtonLabelResId: Int,
            negativeButtonLabelResId: Int,
            onPositiveButtonPressed: ((dialog: DialogInterface) -> Unit)? = null,
            onNegativeButtonPressed: ((dialog: DialogInterface) -> Unit)? = null
    ) {
        // Neither button dismisses the dialog itself; handlers must call dismiss on the given
        // dialog or it stays open.
        getDialogBuilder(
                title = title,
                message = message ?: getString(R.string.default_error)
        )?.apply {
            setPositiveButton(positiveButtonLabelResId) { dialog, _ ->
                onPositiveButtonPressed?.let { handler ->
                    handler(dialog)
                }
            }
            setNegativeButton(negativeButtonLabelResId) { dialog, _ ->
                onNegativeButtonPressed?.let { handler ->
                    handler(dialog)
                }
            }
            // Overrides the cancelable default from getDialogBuilder, so back and outside touches
            // do nothing.
            setCancelable(false)
            // The dialog from create is discarded; show builds and shows another one.
            create()
            show()
        }
    }

    /**
     * Returns a cancelable [AlertDialog.Builder] with the title and message.
     * @param title The title of the dialog
     * @param message The message shown in the dialog.
     */
    protected fun getDialogBuilder(title: String?, message: String): AlertDialog.Builder? {
        return context?.let { fragmentContext ->
            AlertDialog.Builder(fragmentContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
        }
    }

    companion object {
        /**
         * Tag for the progress dialog fragment.
         */
        private const val PROGRESS_DIALOG_FRAGMENT_TAG = "FidoChallengeFragmentProgressDialogFragment"
    }
}
