/*
 * Builds a text input field as a RelativeLayout that wraps an EditText with a floating label, a
 * placeholder, helper text and an inline error or warning message, all styled from theme
 * attributes. Construction binds the child views by id, reads XML attributes and then applies the
 * enabled state, which attaches the text, focus and click listeners. Edits, focus changes,
 * enabling and the helper, error, warning and state setters all lead into redrawComponent, which
 * reloads dimensions, restyles the subviews and sets their texts and visibility. Focus and layout
 * drive setFloatingLabelState, which after a 100 ms delay moves the label between its resting spot
 * and the anchor view and updates isLabelUp, the flag that styling and placeholder visibility
 * read.
 */
package com.intuit.uicomponents

import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedColor
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedDimension
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedInteger
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedString
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedTypeface
import com.intuit.uicomponents.Utility.getDPFromPixels
import com.intuit.uicomponents.Utility.getFloatDimen
import com.intuit.uicomponents.edittext.IDSInputFormatType
import com.intuit.uicomponents.edittext.IDSInputMaskType
import java.util.Objects

/**
 * Because the init block calls open methods, subclass overrides of bindTextInputViews,
 * initCustomViews and initHeight run before the subclass's own property initializers.
 */
abstract class IDSTextInputBase(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in bindTextInputViews; this and the other lateinit views throw if read before that
     * runs.
     */
    lateinit var editText: AppCompatEditText
    protected lateinit var mLabelAnchorTextView: AppCompatTextView
    protected lateinit var mPlaceholderTextView: AppCompatTextView
    protected lateinit var mFloatingLabelTextView: AppCompatTextView
    lateinit var mHelperTextView: AppCompatTextView
    lateinit var mErrorTextView: AppCompatTextView
    /**
     * mErrorTextView is this message's inner text view, so error and warning text share one view,
     * and setType switches which style it shows.
     */
    lateinit var mErrorInlineValidation: IDSInlineValidationMessage

    /**
     * Holds one external listener; addIDSTextWatcher replaces it, and passing null stops
     * forwarding.
     */
    internal var textWatcher: IDSTextWatcher? = null
    /**
     * Written only by the delayed label animations, so it trails a setFloatingLabelState call by
     * about 100 ms.
     */
    var isLabelUp: Boolean = false
        internal set
    /**
     * Reloaded from the theme on each redraw; onMeasure uses it as a percentage of the offered
     * width.
     */
    private var mWidthPercent: Int = 0
    /**
     * Last height passed through initHeight; onMeasure hands this value to the parent measure.
     */
    private var mHeight: Int = 0
    /**
     * Read from the floatingLabelColoring XML attribute (default false); when true, a focused
     * field colours its label by state.
     */
    var colorFloatingLabel: Boolean = false


    /**
     * Backing fields for setters that redraw after storing; an empty string means that message is
     * absent.
     */
    private var mHelperText: String = ""
    private var mErrorText: String = ""
    private var mWarningText: String = ""
    var mFormattingText: CharSequence = ""
    internal var mFormatType: IDSInputFormatType = IDSInputFormatType.none
    internal var mMaskText: CharSequence = ""
    internal var mMaskType: IDSInputMaskType = IDSInputMaskType.none
    internal var mStrokeWidth: Int = 0
    internal var mStrokeColor: Int = 0
    /**
     * Lets callers force error or warning label colouring and isError/isWarning results without
     * any message text.
     */
    private var mInputState: InputState = InputState.normal
    private var mPreviousCursorColor: Int = 0


    enum class InputState {
        normal, error, warning
    }

    /**
     * Writes straight to the placeholder view without a redraw; whether it shows depends on the
     * label state and the text.
     */
    var placeholder: String
        get() {
            return mPlaceholderTextView.text.toString()
        }
        set(placeholder) {
            mPlaceholderTextView.text = placeholder
        }

    fun getInputText(): CharSequence {
        // Throws NullPointerException if the EditText has no Editable.
        return Objects.requireNonNull<Editable>(editText.text)
    }

    var labelText: String
        get() {
            return mFloatingLabelTextView.text.toString()
        }
        set(labelText) {
            // Both views get the same text; the anchor's y position is where the raised label
            // moves to.
            mFloatingLabelTextView.text = labelText
            mLabelAnchorTextView.text = labelText
        }
    var helperText: String
        get() {
            return this.mHelperText
        }
        set(helperText) {
            this.mHelperText = helperText
            this.redrawComponent()
        }
    var errorText: String
        get() {
            return this.mErrorText
        }
        set(errorText) {
            this.mErrorText = errorText
            this.redrawComponent()
        }

    var inputState: InputState
        get() {
            return mInputState
        }
        set(inputState) {
            // Feeds getColorForModifier, isError and isWarning, then redraws so the label colour
            // follows.
            mInputState = inputState
            this.redrawComponent()
        }

    var warningText: String
        get() {
            return this.mWarningText
        }
        set(warningText) {
            this.mWarningText = warningText
            this.redrawComponent()
        }

    /**
     * Attached by setupListeners and removed while disabled; every edit forwards the new text to
     * textWatcher, then runs a full redrawComponent.
     */
    internal var editTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (textWatcher != null) {
                textWatcher?.onTextChanged(s.toString())
            }
            redrawComponent()
        }
    }

    init {
        // Views are bound first because the setters used while reading attributes write to them
        // and redraw.
        bindTextInputViews()
        initTextInputAttributes(attrs)
    }

    fun setInputText(inputText: String?) {
        // When the watcher is attached this fires editTextWatcher, so textWatcher also sees text
        // set by code; onLayout raises the label on its next pass.
        editText.setText(inputText)
    }

    fun addIDSTextWatcher(watcher: IDSTextWatcher?) {
        textWatcher = watcher
    }

    interface IDSTextWatcher {
        fun onTextChanged(
            text: String
        )
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (if (enabled) 1.0f else getThemedInteger(context, R.attr.ids_groupDisabledOpacity) / 100.0f).also {
            alpha = it
        }
        setEnabledForTexts(enabled)
        val value = Objects.requireNonNull(editText.text).toString().isNotEmpty()
        // With text present the label stays up; it drops only when the field is empty.
        setFloatingLabelState(value)
        // Disabling detaches the text watcher, so IDSTextWatcher receives no changes while
        // disabled. Re-enabling calls setupListeners, which adds editTextWatcher again. The watcher
        // is attached at most once, and focus and click listeners are replaced.
        if (enabled) {
            // setupListeners is the only place listeners are attached, so a field that is never
            // enabled has none.
            setupListeners()
        } else {
            editText.removeTextChangedListener(editTextWatcher)
        }
        redrawComponent()
    }

    /**
     * Clearing focusability as well keeps a disabled field from gaining focus by touch.
     */
    private fun setEnabledForTexts(enabled: Boolean) {
        this.editText.isEnabled = enabled
        this.editText.isFocusable = enabled
        this.editText.isFocusableInTouchMode = enabled
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Text can arrive without a focus change (setInputText, XML inputText), so each layout
        // pass raises the label when text exists; it never lowers it.
        val text = editText.text ?: ""
        if (text.isNotEmpty()) {
            setFloatingLabelState(true)
        }
    }

    var mFormattingWatcher: FormattingTextWatcher? = null
    /**
     * Releases the formatting watcher and drops the reference.
     */
    fun dispose() {
        mFormattingWatcher?.dispose()
        mFormattingWatcher = null
    }

    @CallSuper
    protected open fun bindTextInputViews() {
        // These ids must already be in this layout's hierarchy when the base constructor runs.
        editText = findViewById(R.id.idsTextInputEditText)
        mHelperTextView = findViewById(R.id.idsTextInputHelpText)
        mErrorInlineValidation = findViewById(R.id.idsTextInputErrorText)
        mErrorTextView = mErrorInlineValidation.inlineMessageTextView
        mFloatingLabelTextView = findViewById(R.id.idsTextInputFloatingLabel)
        mLabelAnchorTextView = findViewById(R.id.idsTextInputSmallLabelAnchor)
        mPlaceholderTextView = findViewById(R.id.idsTextInputPlaceholder)
    }

    @CallSuper
    open fun setupListeners() {
        setFocusChangeListener()
        // Removing first stops the watcher from being added twice when setupListeners runs again
        // on each re-enable.
        editText.removeTextChangedListener(editTextWatcher)
        editText.addTextChangedListener(editTextWatcher)
        setEntireViewClickListener()
    }

    private fun setFocusChangeListener() {
        // The lambda reads this layout's own onFocusChangeListener, so a listener given to
        // setOnFocusChangeListener is also called from here, with the EditText as v.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(editText,
            OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                onFocusChangeListener?.onFocusChange(v, hasFocus)
                focusChanged(hasFocus)
            })
    }

    private fun setEntireViewClickListener() {
        // A tap anywhere in the layout focuses the EditText and posts a keyboard request.
        InstrumentationCallbacks.setOnClickListenerCalled(this, OnClickListener {
            showSoftKeyboard(editText)
            editText.requestFocus()
        })
    }

    /**
     * The label moves only while enabled, but the redraw always runs so focus-dependent colours
     * update; on focus loss with text present, the label stays up.
     */
    internal fun focusChanged(hasWindowFocus: Boolean) {
        if (editText.isEnabled) {
            setFloatingLabelState(hasWindowFocus)
        }
        redrawComponent()
    }

    /**
     * Stores the listener on the layout and wraps it on the EditText so focusChanged still runs
     * after it; this replaces the EditText listener from setFocusChangeListener.
     */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener) {

        super.setOnFocusChangeListener(listener)

        val onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            listener.onFocusChange(v, hasFocus)
            focusChanged(hasFocus)
        }
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(editText, onFocusChangeListener)
    }

    internal fun showSoftKeyboard(view: View) {
        // Posted so it runs after the current message; the keyboard is requested only if the view
        // actually takes focus.
        post {
            if (view.requestFocus()) {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    internal fun hideSoftKeyboard() {
        post {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the EditText's window token, so the keyboard tied to that window is hidden.
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    internal fun setFloatingLabelState(up: Boolean) {
        // Duration is zero when the label is already in the requested state; otherwise the dimen
        // is in seconds, so a value of 0.2 gives 200 ms.
        val animationDuration = if (up == isLabelUp) {
            0f
        } else {
            getFloatDimen(context, R.dimen.time_duration_0_2)
        }
        // The colour is chosen now, from the current focus and state, and used when the delayed
        // animation fires.
        val textColor = getFloatingLabelColor()
        animateFloatingLabelState(
            up,
            textColor,
            (animationDuration * 1000).toLong()
        )
    }

    private fun animateFloatingLabelState(
        up: Boolean,
        textColor: Int,
        animationDurationMillis: Long
    ) {

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, as view code does; isLabelUp changes only when the 100 ms delay ends.
        Handler().postDelayed({
            if (up) {
                animateFloatingLabelTextSizeAndColor(textColor, animationDurationMillis)
            } else {
                // Lowering happens only for an empty field; with text the label stays raised and
                // just the flag is set.
                if (Objects.requireNonNull(editText.text).toString().isEmpty()) {
                    animateLabelTextSizeAndColor(animationDurationMillis)
                } else {
                    isLabelUp = true
                }
            }
            redrawComponent()
        }, 100L)
    }

    private fun animateFloatingLabelTextSizeAndColor(textColor: Int, animationDurationMillis: Long) {
        isLabelUp = true
        // y is the absolute position in the parent, so the label lands on the anchor's laid-out
        // position.
        mFloatingLabelTextView.animate().setDuration(animationDurationMillis)
            .y(mLabelAnchorTextView.y)


        // Theme dimensions are in pixels; both ends of animateFontSize are compared in dp.
        animateFontSize(
            mFloatingLabelTextView,
            getDPFromPixels(
                getThemedDimension(
                    context,
                    R.attr.ids_floatingLabelTextFloatingFontSize
                ).toFloat()
            ).toFloat(),
            animationDurationMillis
        )

        animateTextViewColor(
            mFloatingLabelTextView,
            textColor
        )
        //Show the placeholder only while the EditText is empty
        mPlaceholderTextView.visibility =
            if (Objects.requireNonNull(editText.text).toString().isEmpty()) VISIBLE else INVISIBLE
    }

    private fun animateLabelTextSizeAndColor(animationDurationMillis: Long) {
        isLabelUp = false

        //Force Placeholder to be hidden
        mPlaceholderTextView.visibility = INVISIBLE
        // translationY(0) returns the label to its layout position, undoing the y() move made when
        // raising.
        mFloatingLabelTextView.animate().setDuration(animationDurationMillis).translationY(0f)

        val fontSize = getDPFromPixels(
            getThemedDimension(context, R.attr.ids_floatingLabelTextDefaultFontSize).toFloat()
        )
        animateFontSize(
            mFloatingLabelTextView,
            fontSize.toFloat(),
            animationDurationMillis
        )
        // The resting colour ignores focus, error and warning.
        val color = getThemedColor(context, R.attr.ids_inputTextLabelColor)
        animateTextViewColor(mFloatingLabelTextView, color)
    }

    /**
     * Runs on every edit, focus change and message setter; styles are applied before texts and
     * visibility so the message view is typed before its text is set.
     */
    protected fun redrawComponent() {
        initDimensions()
        initColorsAndTextStyles()
        setTextAndVisibilityOfSubcomponents()
    }

    private fun initDimensions() {
        mWidthPercent = getThemedInteger(
            context,
            R.attr.ids_textInput_fieldDefaultWidthPercent
        )
        // Re-runs the subclass hook with the stored height so an override can reapply it on each
        // redraw.
        this.initHeight(this.mHeight)
    }

    @CallSuper
    open fun initHeight(inputHeight: Int) {
        // Overrides must call super so mHeight, which onMeasure passes on, is stored.
        mHeight = inputHeight
    }

    private fun initColorsAndTextStyles() {
        initCursorColor()
        // initCustomViews throws unless overridden, and redraws start during construction, so
        // every subclass must override it.
        initCustomViews()
        initLabelTextStyle()
        initHelperTextStyle()
        initInputEditTextStyle()
        initPlaceholderTextStyle()
        initErrorOrWarningText()
    }

    private fun setTextAndVisibilityOfSubcomponents() {
        mHelperTextView.text = helperText
        mHelperTextView.visibility = if (helperText.isEmpty()) GONE else VISIBLE
        // Error text is shown when isError holds; otherwise warning text uses the same view.
        mErrorTextView.text = if (isError()) errorText else warningText
        mErrorInlineValidation.visibility =
            if (errorText.isEmpty() && warningText.isEmpty()) GONE else VISIBLE
        //EditText empty and Label up
        mPlaceholderTextView.visibility =
            if (Objects.requireNonNull(editText.text).toString().isEmpty() && isLabelUp) VISIBLE else INVISIBLE
    }

    private fun initCursorColor() {
        // Reapplies this style to the context's theme with force set, on every redraw.
        context.theme.applyStyle(R.style.idsTextInputEditTextNormal, true)
    }

    private fun initLabelTextStyle() {
        // The delayed label animation calls redrawComponent after updating isLabelUp, so this
        // style catches up then.
        if (!isLabelUp) {
            initNonFloatingLabelTextStyle(mFloatingLabelTextView)
        } else {
            initFloatingLabelTextStyle(mFloatingLabelTextView)
        }
    }

    private fun initFloatingLabelTextStyle(tv: AppCompatTextView) {
        // Active colour needs both focus and colorFloatingLabel; unlike getFloatingLabelColor it
        // ignores error and warning.
        val textColor = getFocusFloatingLabelColor()
        val fontFamily = getThemedString(context, R.attr.ids_floatingLabelTextDefaultFont)
        val fontSubFamily =
            getThemedString(context, R.attr.ids_floatingLabelTextDefaultFontStyle)
        val fontSize =
            getThemedDimension(context, R.attr.ids_floatingLabelTextFloatingFontSize)
        val fontWeight =
            getThemedInteger(context, R.attr.ids_floatingLabelTextDefaultFontWeight)
        // The raised label's line height uses the resting font-size attribute.
        val lineHeight = getThemedDimension(context, R.attr.ids_floatingLabelTextDefaultFontSize)
        setupText(
            tv,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun initNonFloatingLabelTextStyle(tv: AppCompatTextView) {
        val textColor = getThemedColor(context, R.attr.ids_inputTextLabelColor)
        val fontFamily = getThemedString(context, R.attr.ids_labelTextDefaultFont)
        val fontSubFamily = getThemedString(context, R.attr.ids_labelTextDefaultFontStyle)
        val fontSize = getThemedDimension(context, R.attr.ids_labelTextDefaultFontSize)
        val fontWeight = getThemedInteger(context, R.attr.ids_labelTextDefaultFontWeight)
        val lineHeight =
            getThemedDimension(context, R.attr.ids_labelTextDefaultLineHeight)
        setupText(
            tv,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun initPlaceholderTextStyle() {
        val textColor = getThemedColor(context, R.attr.ids_inputTextPlaceholderColor)
        val fontFamily = getThemedString(context, R.attr.ids_inputTextDefaultFont)
        val fontSubFamily = getThemedString(context, R.attr.ids_inputTextDefaultFontStyle)
        val fontSize = getThemedDimension(context, R.attr.ids_inputTextDefaultFontSize)
        val fontWeight = getThemedInteger(context, R.attr.ids_inputTextDefaultFontWeight)
        val lineHeight =
            getThemedDimension(context, R.attr.ids_inputTextDefaultLineHeight)
        setupText(
            mPlaceholderTextView,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun initInputEditTextStyle() {
        val textColor = getThemedColor(context, R.attr.ids_inputTextInputColor)
        val fontFamily = getThemedString(context, R.attr.ids_inputTextDefaultFont)
        val fontSubFamily = getThemedString(context, R.attr.ids_inputTextDefaultFontStyle)
        val fontSize = getThemedDimension(context, R.attr.ids_inputTextDefaultFontSize)
        val fontWeight = getThemedInteger(context, R.attr.ids_inputTextDefaultFontWeight)
        val lineHeight =
            getThemedDimension(context, R.attr.ids_inputTextDefaultLineHeight)
        setupText(
            editText,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun initHelperTextStyle() {
        val textColor = getThemedColor(context, R.attr.ids_messageTextHelpColor)
        val fontFamily = getThemedString(context, R.attr.ids_messageTextDefaultFont)
        val fontSubFamily =
            getThemedString(context, R.attr.ids_messageTextDefaultFontStyle)
        val fontSize = getThemedDimension(context, R.attr.ids_messageTextDefaultFontSize)
        val fontWeight = getThemedInteger(context, R.attr.ids_messageTextDefaultFontWeight)
        val lineHeight =
            getThemedDimension(context, R.attr.ids_messageTextDefaultLineHeight)
        setupText(
            mHelperTextView,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun initErrorOrWarningText() {
        // Error wins over warning; inputState is not consulted, and with neither text the message
        // keeps its last style and is hidden by setTextAndVisibilityOfSubcomponents.
        if (errorText.isNotEmpty()) {
            setupErrorTextStyle(mErrorTextView)
        } else if (warningText.isNotEmpty()) {
            setupWarningTextStyle(mErrorTextView)
        }
    }

    private fun setupErrorTextStyle(tv: AppCompatTextView) {
        // Switches the inline message to its error type before restyling its text view.
        mErrorInlineValidation.setType(IDSInlineValidationMessage.InlineValidationType.error)
        val textColor = getThemedColor(context, R.attr.ids_messageTextErrorColor)
        val fontFamily = getThemedString(context, R.attr.ids_messageTextDefaultFont)
        val fontSubFamily =
            getThemedString(context, R.attr.ids_messageTextDefaultFontStyle)
        val fontSize = getThemedDimension(context, R.attr.ids_messageTextDefaultFontSize)
        val fontWeight = getThemedInteger(context, R.attr.ids_messageTextDefaultFontWeight)
        val lineHeight =
            getThemedDimension(context, R.attr.ids_messageTextDefaultLineHeight)
        setupText(
            tv,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun setupWarningTextStyle(tv: AppCompatTextView) {
        // Same as the error style except for the message type and the warning colour attribute.
        mErrorInlineValidation.setType(IDSInlineValidationMessage.InlineValidationType.warning)
        val textColor = getThemedColor(context, R.attr.ids_messageTextWarningColor)
        val fontFamily = getThemedString(context, R.attr.ids_messageTextDefaultFont)
        val fontSubFamily =
            getThemedString(context, R.attr.ids_messageTextDefaultFontStyle)
        val fontSize = getThemedDimension(context, R.attr.ids_messageTextDefaultFontSize)
        val fontWeight = getThemedInteger(context, R.attr.ids_messageTextDefaultFontWeight)
        val lineHeight =
            getThemedDimension(context, R.attr.ids_messageTextDefaultLineHeight)

        setupText(
            tv,
            textColor,
            fontFamily,
            fontSubFamily,
            fontSize,
            fontWeight,
            lineHeight
        )
    }

    private fun getFocusFloatingLabelColor(): Int {
        return if (editText.hasFocus() && colorFloatingLabel) {
            getThemedColor(context, R.attr.ids_floatingLabelTextActiveColor)
        } else {
            getThemedColor(context, R.attr.ids_floatingLabelTextDefaultColor)
        }
    }

    private fun getFloatingLabelColor(): Int {
        // Unfocused, or with colouring off, the label gets the default colour.
        if (colorFloatingLabel && editText.hasFocus()) {
            return getColorForModifier()
        }
        return getThemedColor(
            context,
            R.attr.ids_floatingLabelTextDefaultColor
        )
    }

    /**
     * Floating label color for the current error or warning state.
     */
    private fun getColorForModifier(): Int {
        // Active colour is the fallback; error beats warning. With errorText empty and inputState
        // warning, the warning colour is returned.
        var textColorModifier =
            getThemedColor(context, R.attr.ids_floatingLabelTextActiveColor)
        if (errorText.isNotEmpty() || inputState == InputState.error) {
            textColorModifier = getThemedColor(
                context,
                R.attr.ids_floatingLabelTextErrorColor
            )
        } else if (warningText.isNotEmpty() || inputState == InputState.warning) {
            textColorModifier = getThemedColor(
                context,
                R.attr.ids_floatingLabelTextWarningColor
            )
        }
        return textColorModifier
    }

    protected fun isError(): Boolean {
        // True for a non-empty errorText or an error state, regardless of warningText.
        return errorText.isNotEmpty() || inputState == InputState.error
    }

    protected fun isWarning(): Boolean {
        // && binds tighter than ||: a warning state returns true even when errorText is set, so
        // isError and isWarning can both be true.
        return errorText.isEmpty() && warningText.isNotEmpty() || inputState == InputState.warning
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthTotal = MeasureSpec.getSize(widthMeasureSpec)
        // Width is a share of the offered size: 400 px at 50 percent gives an exact 200 px.
        val finalWidthValue: Float = mWidthPercent.toFloat() / 100.0f
        val newWidth = (widthTotal * finalWidthValue).toInt()
        val newWidthMeasureSpec =
            MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY)
        // Routing the height through initHeight lets a subclass replace the value before it
        // reaches the parent.
        initHeight(MeasureSpec.getSize(heightMeasureSpec))
        // The height is passed on as a MeasureSpec with the incoming mode. A subclass
        // override of initHeight can replace the value that reaches the parent.
        super.onMeasure(
            newWidthMeasureSpec,
            MeasureSpec.makeMeasureSpec(this.mHeight, MeasureSpec.getMode(heightMeasureSpec))
        )
    }

    open fun initCustomViews() {
        throw UnsupportedOperationException("Extending from IDSTextInputBase requires overriding initCustomViews().")
    }

    private fun setupText(
        textView: TextView,
        color: Int,
        fontFamily: String,
        fontSubFamily: String,
        fontSize: Int,
        fontWeight: Int,
        lineHeight: Int
    ) {
        // Typeface and size are set before line spacing because setLinespacing reads the paint's
        // font metrics.
        textView.setTextColor(color)
        setTypefaceAndTextSize(textView, fontFamily, fontSubFamily, fontSize.toFloat(), fontWeight)
        setLinespacing(textView, lineHeight.toFloat())
    }

    private fun setLinespacing(textView: TextView, lineHeight: Float) {
        val bottom = textView.paint.fontMetrics.bottom
        // Extra spacing fills the gap to the target line height: lineHeight 24 with metrics bottom
        // minus top of 19 adds 5, with multiplier 1.
        textView.setLineSpacing(lineHeight - (bottom - textView.paint.fontMetrics.top), 1F)
    }

    private fun setTypefaceAndTextSize(
        textView: TextView,
        fontFamily: String,
        fontSubFamily: String,
        fontSize: Float,
        fontWeight: Int
    ) {
        textView.typeface = getThemedTypeface(context, fontFamily, fontSubFamily, fontWeight)
        // Theme sizes are pixels; TextView.setTextSize(float) takes sp, so the value is converted
        // before setting.
        textView.textSize = getDPFromPixels(fontSize).toFloat()
    }

    internal fun animateTextViewColor(textView: AppCompatTextView, color: Int) {
        val prevColor = textView.currentTextColor
        if (prevColor != color) {
            val colorAnimator =
                ObjectAnimator.ofInt(textView, "textColor", prevColor, color)
            // ArgbEvaluator blends each colour channel; plain int interpolation of packed ARGB
            // values would pass through unrelated colours.
            colorAnimator.setEvaluator(ArgbEvaluator())
            val duration: Float = getFloatDimen(context, R.dimen.time_duration_0_2)
            colorAnimator.duration = (duration * 1000).toLong()
            colorAnimator.start()
        }
    }

    internal fun animateFontSize(arg: AppCompatTextView, finalDP: Float, duration: Long) {
        // Since getTextSize() returns pixels, we want to convert it to dp
        val initialDP = getDPFromPixels(arg.textSize).toFloat()
        // Skips the animation when the size already matches.
        if (initialDP != finalDP) {
            animateTextSize(arg, finalDP, initialDP, duration)
        }
    }

    private fun animateTextSize(
        textView: AppCompatTextView,
        finalDP: Float,
        initialDP: Float,
        duration: Long
    ) {
        // The animator calls TextView.setTextSize(float) through the property name on each frame.
        val animator = ObjectAnimator.ofFloat(textView, "textSize", initialDP, finalDP)
        animator.setEvaluator(FloatEvaluator())
        animator.duration = duration
        animator.start()
    }


    private fun initTextInputAttributes(attributeSet: AttributeSet?) {
        val ta: TypedArray =
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.IDSTextInput, 0, 0)
        this.colorFloatingLabel = ta.getBoolean(R.styleable.IDSTextInput_floatingLabelColoring, false)
        this.setAllTextFromXml(ta)
        // Recycled before setEnabledFromXml obtains its own array.
        ta.recycle()
        setEnabledFromXml(attributeSet)
    }

    private fun setAllTextFromXml(ta: TypedArray) {
        // Each missing attribute becomes an empty string; the helper, error and warning setters
        // each run a full redraw during construction.
        this.helperText = ta.getString(R.styleable.IDSTextInput_helperText) ?: ""
        // Set before any listener is attached, so no watcher sees this text.
        this.setInputText(ta.getString(R.styleable.IDSTextInput_inputText) ?: "")
        this.errorText = ta.getString(R.styleable.IDSTextInput_errorText) ?: ""
        this.warningText = ta.getString(R.styleable.IDSTextInput_warningText) ?: ""
        this.labelText = ta.getString(R.styleable.IDSTextInput_labelText) ?: ""
        this.placeholder = ta.getString(R.styleable.IDSTextInput_placeholder) ?: ""
    }

    private fun setEnabledFromXml(attributeSet: AttributeSet?) {
        val attrsEnabled = intArrayOf(android.R.attr.enabled)
        val enabledState =
            context.theme.obtainStyledAttributes(attributeSet, attrsEnabled, 0, 0)
        // android:enabled defaults to true; this call attaches all listeners for an enabled field.
        setEnabled(enabledState.getBoolean(0, true))
        enabledState.recycle()
    }

}
