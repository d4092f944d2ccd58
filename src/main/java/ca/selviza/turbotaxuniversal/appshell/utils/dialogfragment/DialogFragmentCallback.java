/*
 * Receives positive-button, negative-button and cancel events, each tagged with the dialog's id.
 */
package ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment;

public interface DialogFragmentCallback {
    void onPositiveButtonClick(int dialogId);

    void onNegativeButtonClick(int dialogId);

    void onCancel(int dialogId);
}
