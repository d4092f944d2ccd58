/*
 * Closed, parcelable set of edit behaviours: not editable, backing out, or showing an editor
 * dialog. Because the class is sealed, a `when` over it can cover every case.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.os.Parcelable
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorData
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.UpdateUserInfoDelegate
import kotlinx.android.parcel.Parcelize

sealed class EditBehaviour : Parcelable {

    @Parcelize
    object NotEditable : EditBehaviour()

    @Parcelize
    object BackOut : EditBehaviour()

    /**
     * Unlike the two stateless objects, this case carries per-instance editor data and an update
     * delegate.
     */
    @Parcelize
    data class ShowEditorDialog(
        val confirmationEditorData: ConfirmationEditorData,
        val updateUserInfoDelegate: UpdateUserInfoDelegate
    ) : EditBehaviour()

}
