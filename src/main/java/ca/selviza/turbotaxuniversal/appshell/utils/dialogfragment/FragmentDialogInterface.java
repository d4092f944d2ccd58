/*
 * Shows or dismisses a fragment dialog chosen by its integer id.
 */
package ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment;

public interface FragmentDialogInterface {
    boolean showFragmentDialog(int dialogNumber);

    void dismissFragmentDialog(int dialogId);
}
