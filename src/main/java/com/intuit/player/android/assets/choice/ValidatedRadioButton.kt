/*
 * A radio button that shows its validation severity through its drawable state. Each constructor
 * sets the choice_button drawable and 20 px padding. Setting validation refreshes the drawable
 * state, and onCreateDrawableState then adds warning_state or error_state so the drawable's state
 * lists can pick a matching look.
 */
package com.intuit.player.android.assets.choice

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.intuit.player.android.assets.R
import com.intuit.player.android.assets.validation.Validation
import com.intuit.player.android.assets.validation.ValidationSeverity

internal class ValidatedRadioButton : AppCompatRadioButton {

    constructor(context: Context) : super(context) {
        setButtonDrawable(R.drawable.choice_button)
        setPadding(20, 20, 20, 20)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setButtonDrawable(R.drawable.choice_button)
        setPadding(20, 20, 20, 20)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setButtonDrawable(R.drawable.choice_button)
        setPadding(20, 20, 20, 20)
    }

    /**
     * Delegates to the one-argument constructor, then assigns validation through its setter so the
     * drawable state refresh runs.
     */
    constructor(context: Context, validation: Validation?) : this(context) {
        this.validation = validation
    }

    var validation: Validation? = null
        set(value) {
            field = value
            // Makes the view call onCreateDrawableState again, so a changed severity shows at
            // once.
            refreshDrawableState()
        }

    private val isError: Boolean
        get() {
            // A null validation gives a null severity, which matches neither error nor warning.
            return validation?.severity == ValidationSeverity.error
        }

    private val isWarning: Boolean
        get() {
            return validation?.severity == ValidationSeverity.warning
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (!(isWarning or isError)) {
            return super.onCreateDrawableState(extraSpace)
        }

        // Asks for one extra slot so that mergeDrawableStates has room to append the custom state.
        var drawableState = super.onCreateDrawableState(extraSpace + 1)

        // Severity holds a single value, so at most one of the two custom states is added.
        if (isWarning) {
            drawableState = mergeDrawableStates(
                drawableState,
                intArrayOf(R.attr.warning_state)
            )
        } else if (isError) {
            drawableState = mergeDrawableStates(
                drawableState,
                intArrayOf(R.attr.error_state)
            )
        }

        return drawableState
    }
}
