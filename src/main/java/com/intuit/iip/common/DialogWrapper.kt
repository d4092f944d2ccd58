/*
 * Shows one non-cancelable progress dialog and simple OK-button message dialogs on the given
 * Context. The progress dialog lives in a single field, so each show first dismisses the previous
 * one, and dismiss acts on whichever is current. Exceptions thrown while showing or dismissing the
 * progress dialog are logged, not rethrown.
 */
package com.intuit.iip.common

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger

internal class DialogWrapper(
    val context: Context
) {
    /**
     * Null until the first show; it is not cleared on dismiss.
     */
    private var progressDialog: Dialog? = null

    fun showProgressDialog(@StringRes messageResId: Int = R.string.please_wait) = try {
        // Closes any dialog still open so that only one progress dialog is referenced at a time.
        progressDialog?.dismiss()
        val container = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
        container.findViewById<TextView>(R.id.message).setText(messageResId)
        progressDialog = AlertDialog.Builder(context).setView(container).setCancelable(false).create()
        progressDialog?.show()
    } catch (e: Exception) {
        Logger.getInstance().log(e)
    }

    fun showProgressWhen(owner: LifecycleOwner, liveData: LiveData<Boolean>) {
        // Each true emission replaces the dialog with a fresh one showing the default message;
        // each false dismisses it.
        liveData.observe(owner) { if (it) showProgressDialog() else dismissProgressDialog() }
    }

    fun dismissProgressDialog() = try {
        progressDialog?.dismiss()
    } catch (e: Exception) {
        Logger.getInstance().log(e)
    }

    fun showCancelableDialog(title: String?, message: String?, onDismiss: (() -> Unit)? = null) {
        getDialogBuilder(title, message).show(onDismiss)
    }

    /**
     * Member extension, so it can only be called where a DialogWrapper is the receiver; onDismiss
     * runs however the dialog closes, not only on OK.
     */
    fun AlertDialog.Builder.show(onDismiss: (() -> Unit)? = null) = this
        .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        .setOnDismissListener { onDismiss?.invoke() }
        .create().show()

    /**
     * Cancelable, so a back press also closes it and still triggers onDismiss when shown through
     * show.
     */
    fun getDialogBuilder(title: String?, message: String?): AlertDialog.Builder {
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
    }
}
