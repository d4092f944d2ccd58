package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent

/**
 * Tracks typing of the code: BLANK when empty, TYPING while shorter than [codeLength], and once it is that long,
 * VERIFYING with the code sent to [onCodeEntered].
 */
class CodeEntryTextWatcher(
    private val codeLength: Int,
    private val status: MutableLiveData<CodeEntryStatus>,
    private val onCodeEntered: LiveEvent<String>
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as empty, which gives BLANK.
        val code = s?.toString().orEmpty()
        when {
            code.isEmpty() -> status.value = CodeEntryStatus.BLANK
            // Deleting a character while VERIFYING goes back to TYPING, so retyping to full length
            // sends the code again.
            code.length < codeLength -> status.value = CodeEntryStatus.TYPING
            // Reached at codeLength or more. The VERIFYING check stops a second send, e.g. when a
            // 7th character is typed with codeLength 6.
            status.value != CodeEntryStatus.VERIFYING -> {
                status.value = CodeEntryStatus.VERIFYING
                onCodeEntered.value = code
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
