package ca.selviza.turbotaxuniversal.ui

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Host of the bottom slide dialogs: on tablets their content goes into the host's placeholder,
 * on phones the host is told about each bottom sheet that opens.
 */
interface BottomSlideDialogParent {
    fun showInPlaceholder(view: View, floating: Boolean)

    fun removeViewInPlaceholder(view: View)

    /**
     * Takes null as well as a dialog.
     */
    fun onShowBottomSheetDialog(dialog: BottomSheetDialog?)
}
