/*
 * Text watcher that runs the subclass's validate after every edit, hiding the optional error view
 * when validate returns true and showing it when it returns false.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.text.Editable
import android.text.TextWatcher
import android.view.View

abstract class TextValidator(private val errorView: View? = null) : TextWatcher {

    abstract fun validate(input: String?): Boolean

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Intentionally empty
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Intentionally empty
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is passed on as null input, and a null errorView makes the result
        // invisible.
        if (validate(s?.toString())) {
            errorView?.visibility = View.GONE
        } else {
            errorView?.visibility = View.VISIBLE
        }
    }
}
