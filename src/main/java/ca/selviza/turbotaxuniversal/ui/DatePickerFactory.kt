package ca.selviza.turbotaxuniversal.ui

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Birthday picker and the "yyyy/MM/dd" text form the onboarding data keeps (the form the licence
 * parser gives too). The picker works in UTC milliseconds; -1 means no date.
 */
object DatePickerFactory {

    private const val DATE_FORMAT = "yyyy/MM/dd"

    /**
     * A new formatter is made per call. UTC matches the picker's milliseconds, so the day does not
     * shift. Non-lenient parsing rejects dates like 2023/02/30.
     */
    private fun format() = SimpleDateFormat(DATE_FORMAT, Locale.CANADA).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        isLenient = false
    }

    fun createDatePicker(selection: Long): MaterialDatePicker<Long> {
        val builder = MaterialDatePicker.Builder.datePicker()
            .setCalendarConstraints(CalendarConstraints.Builder().setValidator(DateValidatorPointBackward.now()).build())
        // A negative selection leaves the picker with no date preselected.
        if (selection >= 0) {
            builder.setSelection(selection)
        }
        return builder.build()
    }

    fun millisecondToDatePickerString(millis: Long): String =
        if (millis < 0) "" else format().format(millis)

    fun datePickerStringToMillisecond(date: String): Long =
        try {
            // Blank or unparsable text gives -1, the no-date value. "2000/01/02" gives
            // 946771200000.
            if (date.isBlank()) -1L else format().parse(date)?.time ?: -1L
        } catch (e: ParseException) {
            -1L
        }
}
