/*
 * Provides a multi-line text input built on IDSTextInputBase. It inflates its own layout, fixes
 * the number of visible lines and draws a border whose width and colour follow focus, error and
 * warning state. The line count comes from the editLines XML attribute and is clamped to a range
 * of 3 to 10. Height requests are replaced with the theme's default field height. The border is
 * rebuilt in the initCustomViews hook by first computing mStrokeWidth and mStrokeColor and then
 * painting a mutated GradientDrawable behind the border view.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import kotlin.math.max
import kotlin.math.min

open class IDSTextArea @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : IDSTextInputBase(context, attrs, defStyleAttr) {

    companion object {
        const val MIN_EDIT_LINES = 3
        const val MAX_EDIT_LINES = 10
    }

    /**
     * The initial 3 is only stored; the EditText is changed only when this setter runs.
     */
    var editLines: Int = 3
        set(value) {
            // Clamps the value to the range MIN_EDIT_LINES..MAX_EDIT_LINES: 15 becomes 10, 1
            // becomes 3 and 5 stays 5. Setting the minimum, the maximum and the line count to the
            // same value pins the visible height to exactly that many lines.
            field  = max(min(MAX_EDIT_LINES, value), MIN_EDIT_LINES)
            editText.minLines = field
            editText.maxLines = field
            editText.setLines(field)
        }

    init {
        setupListeners()
        // An attribute of zero or below, including the default when it is absent, leaves editLines
        // unchanged.
        initEditLinesAttribute(attrs)
    }

    override fun bindTextInputViews() {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The text-area layout is attached to this view before the base implementation runs, so
        // its child views exist by the time that implementation runs.
        mInflater.inflate(R.layout.ids_textarea, this, true)
        super.bindTextInputViews()
    }

    private fun initEditLinesAttribute(attrs: AttributeSet?) {
        val a: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.IDSTextInput, 0, 0)
        val editLinesInt = a.getInteger(R.styleable.IDSTextInput_editLines, 0)
        if(editLinesInt > 0) { editLines = editLinesInt }
        // The TypedArray is recycled after the single read, as obtainStyledAttributes requires.
        a.recycle()
    }

    override fun initCustomViews() {
        setBorder()
    }

    override fun initHeight(height: Int) {
        // Ignores the requested height and always uses the theme's default field height.
        super.initHeight(IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_textInput_fieldDefaultHeight
        ))
    }

    private fun setBorder() {
        // The stroke width and colour must be computed first, because setupBorderDrawable reads
        // mStrokeWidth and mStrokeColor.
        setBorderStroke()
        setBorderColor()
        setupBorderDrawable()
    }

    private fun setBorderStroke() {
        // The width reflects error or warning only while the field is focused. An unfocused field
        // with an error gets the default width but still the error colour from setBorderColor.
        mStrokeWidth = if (editText.isFocused){
            if (isError()) {
                IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_textArea_fieldErrorBorder
                )
            } else
            if (isWarning()) {
                IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_textArea_fieldWarningBorder
                )
            } else {
                IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_textArea_fieldActiveBorder
                )
            }
        } else {
            IDSBaseDesignData.getThemedDimension(
                context,
                R.attr.ids_textArea_fieldDefaultBorder
            )
        }
    }

    private fun setBorderColor() {
        // Error takes priority over warning, and both apply whether or not the field is focused;
        // focus only chooses between the active and default colours.
        mStrokeColor = when {
            isError() -> {
                IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_textInput_fieldErrorColor
                )
            }
            isWarning() -> {
                IDSBaseDesignData.getThemedColor(
                    context,
                    R.attr.ids_textInput_fieldWarningColor
                )
            }
            else -> {
                IDSBaseDesignData.getThemedColor(
                    context,
                    if (editText.isFocused) {
                        R.attr.ids_textInput_fieldActiveColor
                    } else {
                        R.attr.ids_textInput_fieldDefaultColor
                    }
                )
            }
        }
    }

    private fun setupBorderDrawable() {
        (ContextCompat.getDrawable(
            context,
            R.drawable.ids_textarea_border
        )?.mutate() as GradientDrawable).apply {
            setBorderRadiusAndStroke(this)
            val borderLayout: View = findViewById(R.id.idsTextInputBorder)
            ViewCompat.setBackground(borderLayout, this)
        }
    }

    private fun setBorderRadiusAndStroke(borderDrawable: GradientDrawable){
        borderDrawable.cornerRadius = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_textInput_fieldDefaultRadius
        ).toFloat()
        // A disabled field gets a dashed border in the same width and colour, with dashes and gaps
        // each 2dp converted to pixels.
        if (isEnabled) {
            borderDrawable.setStroke(mStrokeWidth, mStrokeColor)
        } else {
            borderDrawable.setStroke(
                mStrokeWidth,
                mStrokeColor,
                Utility.getPixelsFromDP(2f).toFloat(),
                Utility.getPixelsFromDP(2f).toFloat() )
        }
    }
}
