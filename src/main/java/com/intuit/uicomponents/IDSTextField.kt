/*
 * A form text field that adds input formatting, masking, a tappable glyph and date or time pickers
 * to the edit text supplied by IDSTextInputBase. Setting inputFormatType drives most of the work:
 * it picks a glyph, a formatting string from resources and an optional mask, then rebuilds the
 * FormattingTextWatcher and the keyboard input type. XML attributes reach the same setters during
 * construction. Focus and click listeners decide whether to open a picker or the soft keyboard,
 * and a chosen value is written back in the pattern from simpleDateFormat. Open pickers are
 * tracked in two fields that are cleared on dismiss or on the next focus event, and the underline
 * is restyled from error, warning, focus and enabled state.
 */
package com.intuit.uicomponents

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Editable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TimePicker

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.uicomponents.edittext.IDSInputFormatType
import com.intuit.uicomponents.edittext.IDSInputMaskType

import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Objects

open class IDSTextField : IDSTextInputBase {
    /**
     * Callback registered through setGlyphWatcher; mGlyphListener calls it with the current glyph
     * URI when a glyph loaded from a URI is tapped.
     */
    interface IDSGlyphWatcher {
        fun glyphClicked(glyphUri: Uri?)
    }

    /**
     * The getter returns the URI of the last glyph that loaded without throwing. Setting a URI
     * loads it through the content resolver, and setting null hides the glyph view.
     */
    var glyph: Uri?
        get() = mGlyphID
        set(glyphURI) {
            if (glyphURI != null) {
                trySettingGlyph(glyphURI)
            } else {
                mGlyphView.visibility = GONE
            }
            invalidate()
        }

    /**
     * With a formatting watcher attached, the watcher strips the formatting characters from the
     * shown text; with none attached, the raw text is returned as it is.
     */
    val unformattedText: CharSequence
        get() {
            if (mFormattingWatcher !== null) {
                return mFormattingWatcher!!.unformatInput(editText.text.toString())
            } else {
                return editText.text.toString()
            }
        }

    /**
     * Password mode is detected by comparing mFormattingText with the password resource string.
     * That mode returns the raw editable, and every other mode goes through nonPasswordText.
     */
    val userText: CharSequence
        get() {
            val userText: CharSequence
            userText = if (mFormattingText == resources.getString(R.string.ids_text_input_format_PASSWORD)) {
                Objects.requireNonNull<Editable>(editText.text)
            } else {
                nonPasswordText
            }
            return userText
        }

    /**
     * Returns the text exactly as displayed, formatting characters included. requireNonNull throws
     * if the edit text has no Editable.
     */
    val formattedText: CharSequence
        get() {
            return Objects.requireNonNull<Editable>(editText.text)
        }
    /**
     * The order matters here. Currency forces the mask to none before inputFormatText rebuilds the
     * watcher, so that watcher never masks. setupMaskingFromType may then replace the mask text
     * and rebuild the watcher again, and setupListeners re-registers the click, focus and text
     * listeners.
     */
    var inputFormatType: IDSInputFormatType
        get() = mFormatType
        set(formatType) {
            mFormatType = formatType
            setGlyphFromType()
            val formattingTextString = setFormattingStringFromType(formatType)
            if (formatType === IDSInputFormatType.currency) {
                mMaskType = IDSInputMaskType.none
            }
            inputFormatText = formattingTextString
            setupMaskingFromType(formatType)
            setupListeners()
        }
    /**
     * mMaskText is built from the formatting string by replacing each occurrence of the non-format
     * placeholder with the mask dot, so every other character stays in place. The watcher is then
     * rebuilt with both strings.
     */
    var inputFormatText: CharSequence
        get() = mFormattingText
        set(formatting) {
            mFormattingText = formatting
            val innerFormattingText: String = formatting.toString()
            val nonFormatChar: String = resources.getString(R.string.ids_text_input_non_format_char)
            val dot: String = resources.getString(R.string.ids_text_input_mask_dot)
            mMaskText = innerFormattingText.replace(nonFormatChar, dot, false)
            setFormattingTextWatcher()
        }
    /**
     * Currency always stores none, whatever argument is passed in. Any other mask that is not none
     * switches the edit text to a monospace typeface before the watcher is rebuilt.
     */
    var inputMaskType: IDSInputMaskType
        get() = mMaskType
        set(maskType) {
            mMaskType = if (mFormatType !== IDSInputFormatType.currency) maskType else IDSInputMaskType.none
            if (this.inputMaskType !== IDSInputMaskType.none) {
                editText.typeface = Typeface.MONOSPACE
            }
            setFormattingTextWatcher()
        }

    val inputMaskText: CharSequence
        get() = mMaskText

    /**
     * Assigned in bindTextInputViews; every glyph setter reads it, so it must be bound before a
     * glyph is set.
     */
    lateinit var mGlyphView: ImageView
    /**
     * DatePicker reports month zero-based, and setDateText passes it straight to Calendar.MONTH,
     * which is zero-based as well.
     */
    protected val datePickerListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(
            view: DatePicker?,
            year: Int,
            month: Int,
            dayOfMonth: Int
        ) {
            setDateText(year, month, dayOfMonth)
        }
    }
    /**
     * hour arrives as 0 to 23, and setTimeText uses it to choose between timeAM and timePM.
     */
    protected val timePickerListener = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(
            picker: TimePicker,
            hour: Int,
            minute: Int
        ) {
            setTimeText(hour, minute)
        }
    }
    /**
     * Non-null while a time picker opened by this view is showing; isDateOrTimeClosing reads it.
     */
    private var mTimePickerDialog: TimePickerDialog? = null
    private var mIDSDatePickerDialog: IDSDatePickerDialog? = null
    private var mGlyphID: Uri? = null
    private var mGlyphWatcher: IDSGlyphWatcher? = null
    private val mGlyphListener = object : OnClickListener{
        override fun onClick(v: View) {
            mGlyphWatcher?.glyphClicked(glyph)
        }
    }
    /**
     * hasFocus() on this container is true while the edit text inside it holds focus. In that case
     * a date or time format opens its picker. Otherwise the tap focuses the edit text and raises
     * the keyboard.
     */
    private val checkShowDialogListener = object : OnClickListener {
        override fun onClick(v: View?) {
            if (hasFocus() && isDateOrTimeFormat) {
                showDateOrTimeDialog()
            } else {
                showSoftKeyboard(editText)
                editText.requestFocus()
            }
        }
    }
    /**
     * Nulling the field on dismiss keeps the next focus event from treating the closed dialog as
     * still open.
     */
    private val datePickerDismissListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            clearDateDialog()
        }
    }
    private val timePickerDismissListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            clearTimeDialog()
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Listeners are registered before XML attributes are read, and a formatType attribute
     * registers them again through the inputFormatType setter.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupListeners()
        initTextFieldAttributes(attrs)
    }

    /**
     * Only one watcher is kept, and a later call replaces the earlier one.
     */
    fun setGlyphWatcher(watcher: IDSGlyphWatcher) {
        mGlyphWatcher = watcher
    }

    /**
     * Does nothing when number is 0 or less or when there is no mask. Otherwise up to number dots
     * from the right end of the mask become 'X', and the watcher is rebuilt with the new mask.
     */
    fun unmaskLast(number: Int) {
        if (number > 0 && mMaskText.length > 0) {
            val chars: CharArray = unmaskNumberOfCharacters(number)
            setInputMaskTextAndWatcher(String(chars))
        }
    }

    /**
     * A new dialog is built on each read. It is seeded with the date parsed from the edit text, or
     * with today when parsing fails.
     */
    protected val componentDatePicker: IDSDatePickerDialog
        get() {
            val calendar: Calendar = calendarFromEditText
            val dialog = IDSDatePickerDialog(
                context,
                datePickerListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            dialog.setOnDismissListener(datePickerDismissListener)
            return dialog
        }

    /**
     * Starts from the time output pattern and swaps in the date pattern for each of the three date
     * types, so every other type, none included, formats as time. Locale.US keeps month names and
     * AM/PM markers independent of the device locale, and each read returns a new instance.
     */
    val simpleDateFormat: SimpleDateFormat
        get() {
            var format: SimpleDateFormat = SimpleDateFormat(resources.getString(R.string.ids_text_input_time_output_format), Locale.US)
            if (mFormatType === IDSInputFormatType.dateLittleEndian) {
                format = SimpleDateFormat(resources.getString(R.string.ids_text_input_date_littleEndian_output_format), Locale.US)
            }
            if (mFormatType === IDSInputFormatType.dateMiddleEndian) {
                format = SimpleDateFormat(resources.getString(R.string.ids_text_input_date_middleEndian_output_format), Locale.US)
            }
            if (mFormatType === IDSInputFormatType.dateBigEndian) {
                format = SimpleDateFormat(resources.getString(R.string.ids_text_input_date_bigEndian_output_format), Locale.US)
            }
            return format
        }

    /**
     * This and the two flags below are open, so a subclass can change which picker, if any, a
     * focus event or a tap opens.
     */
    protected open val isDateOrTimeFormat: Boolean
        get() = isDateFormat || isTimeFormat

    protected open val isDateFormat: Boolean
        get() = mFormatType === IDSInputFormatType.dateLittleEndian ||
                mFormatType === IDSInputFormatType.dateMiddleEndian ||
                mFormatType === IDSInputFormatType.dateBigEndian
    protected open val isTimeFormat: Boolean
        get() = mFormatType === IDSInputFormatType.timeAM || mFormatType === IDSInputFormatType.timePM

    /**
     * mGlyphID is cleared before loading and set only after the load returns. A
     * FileNotFoundException therefore leaves it null, and the glyph getter returns null.
     */
    @Throws(FileNotFoundException::class)
    private fun setGlyphIdAndViewFromUrl(glyphURI: Uri) {
        mGlyphID = null
        setGlyphViewFromUri(glyphURI)
        mGlyphID = glyphURI
    }

    /**
     * use closes the stream once the drawable is decoded. The view is made visible and gets
     * mGlyphListener as its click handler.
     */
    @Throws(FileNotFoundException::class)
    private fun setGlyphViewFromUri(glyphURI: Uri) {
        val res = context.contentResolver
        val inputStream = res.openInputStream(glyphURI)
        val glyph: Drawable? = inputStream.use { Drawable.createFromStream(it, glyphURI.toString()) }
        mGlyphView.visibility = VISIBLE
        mGlyphView.background = glyph
        InstrumentationCallbacks.setOnClickListenerCalled(
            mGlyphView,
            mGlyphListener
        )
    }

    /**
     * Only paymentCardLastFourVisible defines a mask here. Every other type keeps the mask derived
     * in inputFormatText.
     */
    private fun setupMaskingFromType(formatType: IDSInputFormatType) {
        val maskText: CharSequence = getMaskingForType(formatType)
        if (maskText.length > 0) {
            setInputMaskTextAndWatcher(maskText)
        }
    }

    /**
     * Little- and middle-endian dates share one formatting string, as do both payment card types;
     * types not listed, such as none or custom, get an empty string.
     */
    private fun setFormattingStringFromType(formatType: IDSInputFormatType): String {
        return when (formatType) {
            IDSInputFormatType.ssn -> resources.getString(R.string.ids_text_input_format_SSN)
            IDSInputFormatType.sin -> resources.getString(R.string.ids_text_input_format_SIN)
            IDSInputFormatType.phone -> resources.getString(R.string.ids_text_input_format_PHONE)
            IDSInputFormatType.dateLittleEndian -> resources.getString(R.string.ids_text_input_format_DATE)
            IDSInputFormatType.dateMiddleEndian -> resources.getString(R.string.ids_text_input_format_DATE)
            IDSInputFormatType.dateBigEndian -> resources.getString(R.string.ids_text_input_format_DATE_BIG_ENDIAN)
            IDSInputFormatType.paymentCard -> resources.getString(R.string.ids_text_input_format_PAYMENT_CARD)
            IDSInputFormatType.paymentCardLastFourVisible -> resources.getString(R.string.ids_text_input_format_PAYMENT_CARD)
            IDSInputFormatType.timeAM -> resources.getString(R.string.ids_text_input_format_TIME_AM)
            IDSInputFormatType.timePM -> resources.getString(R.string.ids_text_input_format_TIME_PM)
            IDSInputFormatType.currency -> resources.getString(R.string.ids_text_input_format_CURRENCY)
            IDSInputFormatType.percent -> resources.getString(R.string.ids_text_input_format_PERCENT)
            IDSInputFormatType.password -> resources.getString(R.string.ids_text_input_format_PASSWORD)
            else -> ""
        }
    }

    private fun getMaskingForType(type: IDSInputFormatType?): String {
        return if (type === IDSInputFormatType.paymentCardLastFourVisible) {
            resources.getString(R.string.ids_text_input_mask_PAYMENT_CARD_LAST_FOUR_VISIBLE)
        } else ""
    }

    /**
     * Dots are counted as the drop in length after removing them. For example, a mask holding 6
     * dots with number 4 gives dotsToErase = min(4, 6) = 4, while number 10 changes only the 6
     * dots that exist.
     */
    private fun unmaskNumberOfCharacters(number: Int): CharArray {
        val maskDot: Char = resources.getString(R.string.ids_text_input_mask_dot)[0]
        val dotsFound: Int = mMaskText.length - mMaskText.toString().replace(maskDot.toString(), "").length
        val tempString = mMaskText.toString().toCharArray()
        val dotsToErase: Int = Math.min(number, dotsFound)
        replaceFromEndDotsInString(maskDot, tempString, dotsToErase)
        return tempString
    }

    // Turns the last dotsToErase mask dots into 'X' so those characters are shown unmasked
    private fun replaceFromEndDotsInString(maskDot: Char, tempString: CharArray, dotsToErase: Int) {
        // Each pass searches the whole array again with lastIndexOf. The dot replaced in the
        // previous pass is gone, so the next rightmost dot is found; the -1 guard covers a mask
        // with no dots left.
        var i = dotsToErase
        while (i >= 1) {
            val index: Int = String(tempString).lastIndexOf(maskDot)
            if (index != -1) {
                tempString[index] = 'X'
            }
            i--
        }
    }

    /**
     * Returns the watcher's userInput when a formatting watcher is attached, and the raw editable
     * when none is.
     */
    private val nonPasswordText: CharSequence
        get() = if (mFormattingWatcher != null) {
            mFormattingWatcher!!.userInput
        } else {
            Objects.requireNonNull<Editable>(editText.text)
        }
    /**
     * A themed resource id of 0 means the theme gives no default icon. Non-date and non-time
     * formats also return null, so setGlyphFromType leaves the glyph untouched for them.
     */
    private val dateOrTimeGlyphs: Drawable?
        get() {
            val glyphType = IDSBaseDesignData.getThemedResourceId(context,
                R.attr.ids_textField_iconDefaultDrawable)
            return if (glyphType != 0 && this.isDateOrTimeFormat) ContextCompat.getDrawable(context, glyphType) else null
        }
    private val isFormatNone: Boolean
        get() = mFormatType === IDSInputFormatType.none

    /**
     * Decides on the number keyboard in setEditTextInputType; custom counts as numeric.
     */
    private val isNumericTextFormat: Boolean
        get() {
            val isNumericTextFormat: Boolean = when (mFormatType) {
                IDSInputFormatType.ssn, IDSInputFormatType.sin, IDSInputFormatType.paymentCard, IDSInputFormatType.paymentCardLastFourVisible, IDSInputFormatType.percent, IDSInputFormatType.custom -> true
                else -> false
            }
            return isNumericTextFormat
        }
    /**
     * Lists the same five types as the default isDateOrTimeFormat, but it cannot be overridden, so
     * subclass overrides do not change the TYPE_NULL keyboard choice.
     */
    private val isDialogFormat: Boolean
        get() {
            val isDialogFormat: Boolean = when (mFormatType) {
                IDSInputFormatType.dateLittleEndian, IDSInputFormatType.dateMiddleEndian, IDSInputFormatType.dateBigEndian, IDSInputFormatType.timeAM, IDSInputFormatType.timePM -> true
                else -> false
            }
            return isDialogFormat
        }
    /**
     * True while either picker reference is held, meaning a dialog opened by this view has not yet
     * been cleared.
     */
    private val isDateOrTimeClosing: Boolean
        get() = mIDSDatePickerDialog != null || mTimePickerDialog != null
    /**
     * Parsing uses the pattern for the current format type. A time-only parse yields only hour and
     * minute that are worth reading, and componentTimePicker reads no other fields.
     */
    private val calendarFromEditText: Calendar
        get() {
            val calendar = Calendar.getInstance()
            try {
                // Text that does not match the current pattern throws, and the catch keeps calendar at
                // the current time, so the picker opens on today.
                var date: Date? = simpleDateFormat.parse(editText.text.toString())
                if (date == null) {
                    date = Calendar.getInstance().time
                }
                calendar.time = date
            } catch (e: Exception) {
                // error parsing text, fall back to the current date
            }
            return calendar
        }

    /**
     * setupGlyph rescales and tints the loaded drawable and points the click handler at
     * checkShowDialogListener. The registration that follows runs later, so mGlyphListener is the
     * handler that stays. A missing file prints the stack trace and hides the glyph view.
     */
    private fun trySettingGlyph(glyphURI: Uri) {
        try {
            setGlyphIdAndViewFromUrl(glyphURI)
            val glyph = mGlyphView.background
            setupGlyph(glyph)
            InstrumentationCallbacks.setOnClickListenerCalled(
                mGlyphView,
                mGlyphListener
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            mGlyphView.visibility = GONE
        }
    }

    /**
     * Inflation attaches R.layout.ids_textfield directly to this view first, so that the
     * idsGlyphImageView lookup below can find the inflated child.
     */
    override fun bindTextInputViews() {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ids_textfield, this as ViewGroup, true)
        super.bindTextInputViews()
        mGlyphView = findViewById(R.id.idsGlyphImageView)
    }

    private fun setGlyphFromType() {
        val glyph = dateOrTimeGlyphs
        if (glyph != null) {
            setupGlyph(glyph)
        }
    }

    /**
     * The glyph parameter supplies only the bitmap to scale. setGlyphSize replaces the background,
     * and the tint is then applied to that new background drawable.
     */
    private fun setupGlyph(glyph: Drawable) {
        setGlyphSize(glyph)
        val glyphView: Drawable = mGlyphView.background
        glyphView.setTint(IDSBaseDesignData.getThemedColor(context, R.attr.ids_textInput_iconDefaultColor))
        mGlyphView.visibility = VISIBLE
        // A tap opens the picker or focuses the field. A glyph set from a URI gets its watcher
        // listener back in trySettingGlyph.
        InstrumentationCallbacks.setOnClickListenerCalled(
            mGlyphView,
            checkShowDialogListener
        )
    }

    /**
     * Precondition: glyph must be a BitmapDrawable. Its bitmap is scaled with filtering to the
     * themed icon width and height, and the copy becomes the new background.
     */
    private fun setGlyphSize(glyph: Drawable) {
        val bitmapGlyph: Bitmap = (glyph as BitmapDrawable).bitmap
        val glyphWidth: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textInput_iconDefaultWidth)
        val glyphHeight: Int = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textInput_iconDefaultHeight)
        val newNewDrawable: Drawable =
            BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmapGlyph, glyphWidth, glyphHeight, true))
        mGlyphView.background = newNewDrawable
    }


    /**
     * Runs from the constructor and again on every inputFormatType change. Removing
     * editTextWatcher before adding it keeps exactly one copy registered. The edit text click
     * handler repeats the focus handling, because tapping a field that already has focus fires no
     * focus change.
     */
    final override fun setupListeners() {
        setEditTextFocusListener()
        InstrumentationCallbacks.setOnClickListenerCalled(
            editText,
            object : OnClickListener {
            override fun onClick(v: View) {
                focusChanged(hasFocus())
                handleDateAndTimeOpenAndClose(hasFocus())
            }
        })
        editText.removeTextChangedListener(editTextWatcher)
        editText.addTextChangedListener(editTextWatcher)
        InstrumentationCallbacks.setOnClickListenerCalled(this, checkShowDialogListener)
    }

    /**
     * Forwards the event to the listener set on this view from outside before running internal
     * focus styling and picker handling.
     */
    private fun setEditTextFocusListener() {
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(
            editText,
            object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                onFocusChangeListener?.onFocusChange(v, hasFocus)
                focusChanged(hasFocus)
                handleDateAndTimeOpenAndClose(hasFocus)
            }
        })
    }

    /**
     * A held picker reference takes priority. The event clears both dialogs instead of opening
     * one, so focus returning after a picker closes does not reopen it straight away. Otherwise
     * gaining focus with a date or time format opens the picker.
     */
    private fun handleDateAndTimeOpenAndClose(hasFocus: Boolean) {
        if (this.isDateOrTimeClosing) {
            clearDateAndTimeDialogs()
        } else if (hasFocus && this.isDateOrTimeFormat) {
            showDateOrTimeDialog()
        }
    }

    /**
     * Always detaches the current watcher. With format none, no watcher is added and the input
     * type is left unchanged.
     */
    private fun setFormattingTextWatcher() {
        removeFormattingWatcher()
        if (this.isFormatNone) {
            return
        }
        addFormattingWatcher()
        setEditTextInputType()
    }

    /**
     * Later checks override earlier ones. Dialog formats end at TYPE_NULL so values come only from
     * the pickers. Password removes the watcher that was just added, so its text is never
     * reformatted. Types not matched by any check keep TYPE_NULL.
     */
    private fun setEditTextInputType() {
        var inputType: Int = EditorInfo.TYPE_NULL
        if (isNumericTextFormat) {
            inputType = EditorInfo.TYPE_CLASS_NUMBER
        }
        if (mFormatType === IDSInputFormatType.phone) {
            inputType = EditorInfo.TYPE_CLASS_PHONE
        }
        if (isDialogFormat) {
            inputType = EditorInfo.TYPE_NULL
        }
        if (mFormatType === IDSInputFormatType.currency) {
            inputType = EditorInfo.TYPE_CLASS_NUMBER or
                    EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or
                    EditorInfo.TYPE_NUMBER_FLAG_SIGNED
        }
        if (mFormatType === IDSInputFormatType.password) {
            removeFormattingWatcher()
            inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
        }
        editText.inputType = inputType
    }

    /**
     * The watcher receives the formatting string, mask type and mask text as they are now, so
     * every setter that changes one of them rebuilds the watcher.
     */
    private fun addFormattingWatcher() {
        val formattingTextWatcher: FormattingTextWatcher =
            FormattingTextWatcher(
                editText,
                mFormattingText,
                mMaskType,
                mMaskText
            )
        mFormattingWatcher = formattingTextWatcher
        editText.addTextChangedListener(formattingTextWatcher)
    }

    private fun removeFormattingWatcher() {
        if (mFormattingWatcher != null) {
            editText.removeTextChangedListener(mFormattingWatcher)
            mFormattingWatcher = null
        }
    }

    /**
     * Styled attributes are read before android:inputType, so a textPassword inputType overrides
     * any formatType set in XML.
     */
    private fun initTextFieldAttributes(attrs: AttributeSet?) {
        setTextInputsFromXml(attrs)
        setInputTypeFromXml(attrs)
        redrawComponent()
    }

    private fun setTextInputsFromXml(attrs: AttributeSet?) {
        val a: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.IDSTextInput, 0, 0)
        setFormatTypeFromXml(a)
        setFormatStringFromXml(a)
        setInputMaskTypeFromXml(a)
        a.recycle()
    }

    /**
     * 0 is treated as unset; any other value is used as an index into IDSInputFormatType.values().
     */
    private fun setFormatTypeFromXml(a: TypedArray) {
        val inputFormatTypeNumber: Int = a.getInt(R.styleable.IDSTextInput_formatType, 0)
        if (inputFormatTypeNumber != 0) {
            this.inputFormatType = IDSInputFormatType.values().get(inputFormatTypeNumber)
        }
    }

    /**
     * Read after formatType, so an explicit formatString replaces the string chosen for that type.
     */
    private fun setFormatStringFromXml(a: TypedArray) {
        val formatString: String? =
            a.getString(R.styleable.IDSTextInput_formatString)
        if (formatString != null) {
            this.inputFormatText = formatString
        }
    }

    /**
     * Applied after formatType, so the currency rule in the inputMaskType setter already sees the
     * final format type.
     */
    private fun setInputMaskTypeFromXml(a: TypedArray) {
        val inputMaskTypeNumber: Int = a.getInt(R.styleable.IDSTextInput_maskType, 0)
        if (inputMaskTypeNumber != 0) {
            this.inputMaskType = IDSInputMaskType.values()[inputMaskTypeNumber]
        }
    }

    /**
     * Only an exact TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD value switches to password; the
     * same bits combined with any other flag do not match.
     */
    private fun setInputTypeFromXml(attrs: AttributeSet?) {
        val set: IntArray = intArrayOf(android.R.attr.inputType)
        val a: TypedArray = context.theme.obtainStyledAttributes(attrs, set, 0, 0)
        val inputType: Int = a.getInt(0, 0)
        if (inputType == EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) {
            this.inputFormatType = IDSInputFormatType.password
        }
        a.recycle()
    }

    private fun setInputMaskTextAndWatcher(maskText: CharSequence) {
        mMaskText = maskText
        setFormattingTextWatcher()
    }

    /**
     * The keyboard is hidden after the dialog is shown, for both date and time pickers.
     */
    private fun showDateOrTimeDialog() {
        if (isDateFormat) {
            showDateDialog()
        } else if (this.isTimeFormat) {
            showTimeDialog()
        }
        hideSoftKeyboard()
    }

    /**
     * The 24-hour mode follows the device setting, while the initial hour and minute come from the
     * edit text or from now.
     */
    private val componentTimePicker: TimePickerDialog
        get() {
            val calendar: Calendar = calendarFromEditText
            val is24HourFormat: Boolean = DateFormat.is24HourFormat(context)
            val dialog = TimePickerDialog(
                context,
                timePickerListener,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            )
            dialog.setOnDismissListener(timePickerDismissListener)
            return dialog
        }

    private fun showTimeDialog() {
        mTimePickerDialog = componentTimePicker
        mTimePickerDialog?.show()
    }

    /**
     * Setting inputFormatType first rebuilds the formatting for the correct half of the day before
     * setText runs, so the new text passes through that watcher. For example, hour 15 gives timePM
     * and hour 0 gives timeAM. The output is lowercased with the English locale.
     */
    protected fun setTimeText(hour: Int, minute: Int) {
        val calendar: Calendar = getCalendarHourAndMinuteToday(hour, minute)
        this.inputFormatType = if (hour >= 12) IDSInputFormatType.timePM else IDSInputFormatType.timeAM
        val timeString: String = simpleDateFormat.format(calendar.time).lowercase(Locale.ENGLISH)
        editText.setText(timeString)
        val hasText: Boolean = timeString.length > 0
        setFloatingLabelState(hasText)
        clearTimeDialog()
    }

    /**
     * Keeps today's date and current seconds, replacing only hour and minute.
     */
    private fun getCalendarHourAndMinuteToday(hour: Int, minute: Int): Calendar {
        val calendar: java.util.Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        return calendar
    }

    internal open fun showDateDialog() {
        mIDSDatePickerDialog = componentDatePicker
        mIDSDatePickerDialog?.show()
    }

    /**
     * Writes the formatted date, raises the floating label when the string is non-empty, and then
     * cancels and forgets the dialog.
     */
    protected open fun setDateText(year: Int, month: Int, dayOfMonth: Int) {
        val dateString: String = getSimpleDateFormattedString(year, month, dayOfMonth)
        editText.setText(dateString)
        val hasText: Boolean = dateString.length > 0
        setFloatingLabelState(hasText)
        clearDateDialog()
    }

    /**
     * month is zero-based, so 0 is January. Calendar is lenient by default, so day 32 of month 0
     * rolls over to February 1.
     */
    internal fun getSimpleDateFormattedString(year: Int, month: Int, dayOfMonth: Int): String {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        return simpleDateFormat.format(calendar.time)
    }

    private fun clearDateAndTimeDialogs() {
        clearTimeDialog()
        clearDateDialog()
    }

    /**
     * cancel() closes the dialog, and nulling the field makes isDateOrTimeClosing false again.
     */
    private fun clearTimeDialog() {
        if (mTimePickerDialog != null) {
            mTimePickerDialog!!.cancel()
            mTimePickerDialog = null
        }
    }

    private fun clearDateDialog() {
        if (mIDSDatePickerDialog != null) {
            mIDSDatePickerDialog!!.cancel()
            mIDSDatePickerDialog = null
        }
    }

    override fun initCustomViews() {
        setUnderline()
    }

    private fun setUnderline() {
        setBottomLineStroke()
        setBottomLineColor()
        setUnderlineDrawable()
    }

    /**
     * Width depends on focus first. An unfocused field always gets the default width, even in
     * error or warning; a focused field prefers error over warning over active.
     */
    private fun setBottomLineStroke() {
        mStrokeWidth = if (editText.isFocused) {
            if (isError()) {
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textField_fieldErrorBottomLine)
            } else if (isWarning()) {
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textField_fieldWarningBottomLine)
            } else {
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textField_fieldActiveBottomLine)
            }
        } else {
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_textField_fieldDefaultBottomLine)
        }
    }

    /**
     * Error and warning colors apply whether or not the field has focus; focus only chooses
     * between the active and default colors.
     */
    private fun setBottomLineColor() {
        mStrokeColor = if (isError()) {
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_textInput_fieldErrorColor)
        } else if (isWarning()) {
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_textInput_fieldWarningColor)
        } else if (editText.isFocused) {
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_textInput_fieldActiveColor)
        } else {
            IDSBaseDesignData.getThemedColor(context, R.attr.ids_textInput_fieldDefaultColor)
        }
    }

    /**
     * mutate() gives this view its own drawable state, so setting the stroke does not change other
     * uses of the same resource.
     */
    private fun setUnderlineDrawable() {
        val underlineDrawable: GradientDrawable =
            ContextCompat.getDrawable(context, R.drawable.ids_textfield_underline)?.mutate() as GradientDrawable
        setUnderlineStroke(underlineDrawable)
    }

    private fun setUnderlineStroke(underlineDrawable: GradientDrawable) {
        // a disabled field gets a dashed underline; the same length serves as dash width and gap
        val dashWidth: Float
        // A dash width of 0 draws a solid line, which is what an enabled field gets.
        if (this.isEnabled) {
            dashWidth = 0f
        } else {
            dashWidth = Utility.getPixelsFromDP(2f).toFloat()
        }
        underlineDrawable.setStroke(mStrokeWidth, mStrokeColor, dashWidth, dashWidth)
        ViewCompat.setBackground(findViewById(R.id.idsTextInputUnderline), underlineDrawable)
    }


}
