/*
 * Builds a vertical pair of date text fields, start above end, whose pickers limit each other so
 * the start date cannot follow the end date. During construction both fields are created with
 * default labels, a middle-endian date format and a shared glyph. XML attributes may then replace
 * the format and the labels. When a field opens its dialog, it parses the other field's current
 * text with that field's own format. A successful parse becomes both the dialog's bound and the
 * limit on which picked date is accepted, while -1 means no bound.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.intuit.uicomponents.edittext.IDSInputFormatType
import java.text.SimpleDateFormat

open class IDSDateRangePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var startDateTextField: IDSTextField
    lateinit var endDateTextField: IDSTextField

    /**
     * Order matters: initAttributes writes to both lateinit fields, so initDateRangePicker must
     * create them first.
     */
    init {
        initDateRangePicker(context)
        initAttributes(attrs)
    }

    private fun initDateRangePicker(context: Context) {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)

        addStartAndEndDateFields(context)
        setDateRangeGlyph()
    }

    private fun addStartAndEndDateFields(context: Context) {
        setupStartDateTextField(context)
        addView(startDateTextField)

        setupEndDateTextField(context)
        addView(endDateTextField)
    }

    private fun setupStartDateTextField(context: Context) {
        startDateTextField = IDSStartField(context)
        startDateTextField.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val startDateLabel = context.getString(R.string.ids_date_range_picker_start_date)
        startDateTextField.labelText = startDateLabel
        startDateTextField.inputFormatType = IDSInputFormatType.dateMiddleEndian
    }

    private fun setupEndDateTextField(context: Context) {
        endDateTextField = IDSEndField(context)
        endDateTextField.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val endDateLabel = context.getString(R.string.ids_date_range_picker_end_date)
        endDateTextField.labelText = endDateLabel
        endDateTextField.inputFormatType = IDSInputFormatType.dateMiddleEndian
    }

    private fun setDateRangeGlyph() {
        // Builds an android.resource URI from the drawable's package and entry name so one Uri can
        // be given to both fields.
        val imgPath = "android.resource://${resources.getResourcePackageName(R.drawable.ids_date_range)}/drawable/ids_date_range"
        val imgUri = Uri.parse(imgPath)

        startDateTextField.glyph = imgUri
        endDateTextField.glyph = imgUri

        startDateTextField.mGlyphView.isClickable = false
        startDateTextField.mGlyphView.isFocusable = false

        endDateTextField.mGlyphView.isClickable = false
        endDateTextField.mGlyphView.isFocusable = false
    }

    /**
     * Returns epoch milliseconds for the text under sdf, or -1 when parsing throws or yields null;
     * callers treat -1 as no date.
     */
    private fun parseDate(date: CharSequence, sdf: SimpleDateFormat): Long {
        try {
            return sdf.parse(date.toString())?.time ?: -1L
        } catch (e: Exception) {
            return -1L
        }
    }

    // region IDSTextField overrides
    inner class IDSEndField(context: Context) : IDSTextField(context) {

        /**
         * Start date in milliseconds, read each time the dialog opens; it stays -1 before the
         * first open and whenever the start text is empty or unparsable.
         */
        var minDate = -1L
        private lateinit var mDatePicker: IDSDatePickerDialog

        public override fun showDateDialog() {
            mDatePicker = componentDatePicker
            setMinimumDate()

            mDatePicker.show()
        }

        private fun setMinimumDate() {
            minDate = parseDate(startDateTextField.getInputText(), startDateTextField.simpleDateFormat)
            // Only a parsed date is applied, so an empty start field leaves the dialog's existing
            // minimum untouched.
            if (minDate != -1L) mDatePicker.datePicker.minDate = minDate
        }

        public override fun setDateText(year: Int, month: Int, dayOfMonth: Int) {
            val formattedDate = getSimpleDateFormattedString(year, month, dayOfMonth)

            // Rejects a date earlier than the start: with start 03/10 and pick 03/09 the parsed
            // pick is smaller, so the text is left unchanged. Equal dates pass, and any date
            // passes while minDate is -1.
            if (minDate == -1L || minDate <= parseDate(formattedDate, simpleDateFormat)) {
                editText.setText(formattedDate)
                setFloatingLabelState(formattedDate.isNotEmpty())
            }
        }

    }

    inner class IDSStartField(context: Context) : IDSTextField(context) {

        /**
         * End date in milliseconds, refreshed from the end field whenever this field's dialog
         * opens; -1 means no upper limit.
         */
        var maxDate = -1L
        private lateinit var mDatePicker: IDSDatePickerDialog

        public override fun showDateDialog() {
            mDatePicker = componentDatePicker
            setMaximumDate()

            mDatePicker.show()
        }

        private fun setMaximumDate() {
            maxDate = parseDate(endDateTextField.getInputText(), endDateTextField.simpleDateFormat)
            if (maxDate != -1L) mDatePicker.datePicker.maxDate = maxDate
        }

        override fun setDateText(year: Int, month: Int, dayOfMonth: Int) {
            val formattedDate = getSimpleDateFormattedString(year, month, dayOfMonth)

            // Accepts the pick only when no end date was parsed or the pick is not after it, so
            // equal start and end dates are allowed.
            if (maxDate == -1L || maxDate >= parseDate(formattedDate, simpleDateFormat)) {
                editText.setText(formattedDate)
                setFloatingLabelState(formattedDate.isNotEmpty())
            }
        }
    }
    // endregion

    // region XML Attributes
    private fun initAttributes(attributeSet: AttributeSet?) {
        // Reads only the attributes given in XML, with no default style, and recycles the array
        // when done.
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.IDSDateRangePicker, 0, 0).apply {
            setDateFormatTypeFromXml(this)

            setDateRangeGlyph()

            setStartDateLabelFromXml(this)
            setEndDateLabelFromXml(this)

            recycle()
        }
    }

    private fun setDateFormatTypeFromXml(typedArray: TypedArray) {
        // A missing attribute yields 1, which getInputFormatType maps to middle-endian, matching
        // the format set during setup.
        val format = typedArray.getInt(R.styleable.IDSDateRangePicker_dateFormatType, 1)

        getInputFormatType(format).apply {
            startDateTextField.inputFormatType = this
            endDateTextField.inputFormatType = this
        }
    }

    /**
     * Maps 0 to little-endian and 2 to big-endian dates.
     */
    private fun getInputFormatType(format: Int) = when (format) {
        0 -> IDSInputFormatType.dateLittleEndian
        2 -> IDSInputFormatType.dateBigEndian
        else -> IDSInputFormatType.dateMiddleEndian // Covers the default case of '1', and any invalid values set via xml.
    }

    private fun setStartDateLabelFromXml(typedArray: TypedArray) {
        // The label is replaced only when the attribute is present; otherwise the string resource
        // set during setup remains.
        typedArray.getString(R.styleable.IDSDateRangePicker_startDateLabel)?.let { startDateTextField.labelText = it }
    }

    private fun setEndDateLabelFromXml(typedArray: TypedArray) {
        typedArray.getString(R.styleable.IDSDateRangePicker_endDateLabel)?.let { endDateTextField.labelText = it }
    }
    // endregion

}
