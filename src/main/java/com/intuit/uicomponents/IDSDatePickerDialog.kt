package com.intuit.uicomponents

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedColor
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedInteger
import java.util.Calendar

/**
 * A DatePickerDialog that applies the IDS date picker theme attributes to its views when shown.
 */

class IDSDatePickerDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.idsDatePickerDialogTheme,
    listener: DatePickerDialog.OnDateSetListener? = null,
    year: Int = Calendar.getInstance()[Calendar.YEAR],
    month: Int = Calendar.getInstance()[Calendar.MONTH],
    dayOfMonth: Int = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
) :
    DatePickerDialog(context, themeResId, listener, year, month, dayOfMonth) {

    /**
     * Passing 0 as the theme lets the platform DatePickerDialog pick its default theme rather than
     * the IDS style used by the main constructor.
     */
    constructor(
        context: Context,
        listener: OnDateSetListener?,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) :
            this(context, 0, listener, year, month, dayOfMonth)

    /**
     * Shows the dialog and then applies the IDS styling to its views.
     */
    override fun show() {
        // super.show() must come first, because the dialog's views, including its buttons, are
        // only created and laid out once it is shown; walking the tree or calling getButton before
        // that would fail.
        super.show()
        initDatePickerDialogDesignData()
    }

    /**
     * Private method that handles initializing the color scheme for the DatePicker dialog view tree.
     */
    private fun initDatePickerDialogDesignData() {
        datePicker.setBackgroundColor(
            getThemedColor(
                context,
                R.attr.ids_datePicker_backgroundNormalColor
            )
        )
        setCtaButtonTextColors()
        setHeaderAndPrevNextButtonColors()
    }

    /**
     * Private method that handles setting the colors for the previous and next calendar navigation
     * buttons and the header area that contains the year, day, and date.
     */
    private fun setHeaderAndPrevNextButtonColors() {
        // background color
        setHeaderBackgroundColor(getHeaderView())
        // The parent of the negative button is used as the row that holds the dialog's action
        // buttons, and it gets the same background as the picker so the two match.
        val dayPickerLayout = getButton(DialogInterface.BUTTON_NEGATIVE).parent as View
        dayPickerLayout.setBackgroundColor(
            getThemedColor(
                context,
                R.attr.ids_datePicker_backgroundNormalColor
            )
        )
        // At API 23 and above the header holds the year and date views and the day picker sits
        // beside it; below API 23 the header has nested groups for date, day and year, so each
        // branch uses its own child indexes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setAboveSdk23Colors(getHeaderView())
            return
        }
        setBelowSdk23Colors(getHeaderView())
    }

    /**
     * Private method that handles navigating the view tree to find the view that contains the
     * header view in the DatePicker.
     *
     * @return A LinearLayout object used to access the header area in the DatePicker.
     */
    private fun getHeaderView(): LinearLayout {
        // The header is one LinearLayout deeper above API 23 than at API 23 and below, so the
        // casts and child indexes here are tied to the platform's DatePicker layout for each API
        // level; a change in that layout makes these casts throw ClassCastException or
        // NullPointerException.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            (((datePicker.getChildAt(0) as LinearLayout).getChildAt(0) as LinearLayout)
                .getChildAt(0) as LinearLayout)
        } else {
            ((datePicker.getChildAt(0) as LinearLayout).getChildAt(0) as LinearLayout)
        }
    }

    /**
     * Private method that handles setting the colors for API level 23 and above DatePicker
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     */
    private fun setAboveSdk23Colors(header: LinearLayout) {
        // header year and date txt color
        setHeaderYearAndDateColor(
            header,
            getThemedColor(
                context,
                R.attr.ids_datePicker_headerDateTextNormalColor
            )
        )
        // The day picker is the first child of the second child of the picker's root layout; its
        // previous and next buttons are found from there.
        val dayPickerViewGroup = ((datePicker.getChildAt(0) as LinearLayout)
            .getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup
        setAboveSdk23PrevNextButtonColors(
            getPreviousImageButton(dayPickerViewGroup),
            getNextImageButton(dayPickerViewGroup)
        )
    }

    /**
     * private method that navigates the view tree to return the previous button view.
     *
     * @param dayPickerView a ViewGroup object used to navigate the view tree.
     */
    private fun getPreviousImageButton(dayPickerView: ViewGroup): AppCompatImageButton? {
        // From API 26 the previous and next buttons sit inside an extra ViewGroup at child 0 of
        // the day picker; before that they are direct children at indexes 1 and 2.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((dayPickerView.getChildAt(0) as ViewGroup).getChildAt(1) as AppCompatImageButton)
        } else {
            dayPickerView.getChildAt(1) as AppCompatImageButton
        }
    }

    /**
     * private method that navigates the view tree to return the next button view.
     *
     * @param dayPickerView a ViewGroup object used to navigate the view tree.
     */
    private fun getNextImageButton(dayPickerView: ViewGroup): AppCompatImageButton? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((dayPickerView.getChildAt(0) as ViewGroup).getChildAt(2) as AppCompatImageButton)
        } else {
            dayPickerView.getChildAt(2) as AppCompatImageButton
        }
    }

    /**
     * Private method that acts of a distributor method for calling the methods that handle setting
     * colors for the header for a particular API level.
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     * @param color integer object representing the color to be used.
     */
    private fun setHeaderYearAndDateColor(header: LinearLayout, color: Int) {
        // API 23 and the later levels share the same header indexes, so both helpers currently do
        // the same thing; the split keeps API 23 separate from the rest.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            setSdk23HeaderYearAndDateColor(header, color)
            return
        }
        setAboveSdk23HeaderYearAndDateColor(header, color)
    }

    /**
     * Private method that handles setting the colors for above API level 23 DatePicker
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     * @param color integer object representing the color to be used.
     */
    private fun setAboveSdk23HeaderYearAndDateColor(header: LinearLayout, color: Int) {
        setHeaderYearTextColor(header.getChildAt(0) as AppCompatTextView)
        (header.getChildAt(1) as AppCompatTextView).setTextColor(color)
    }

    /**
     * Private method that handles setting the colors for API level 23 DatePicker
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     * @param color integer object representing the color to be used.
     */
    private fun setSdk23HeaderYearAndDateColor(header: LinearLayout, color: Int) {
        setHeaderYearTextColor(header.getChildAt(0) as AppCompatTextView)
        (header.getChildAt(1) as AppCompatTextView).setTextColor(color)
    }

    /**
     * Private method that handles setting the color for the prev and next Buttons for API level 23 and above
     *
     * @param prevButton AppCompatImageButton object used to access a button view in the DatePicker.
     * @param nextButton AppCompatImageButton object used to access a button view in the DatePicker.
     */
    private fun setAboveSdk23PrevNextButtonColors(
        prevButton: AppCompatImageButton?,
        nextButton: AppCompatImageButton?
    ) {
        val prevNextButtonColor = getThemedColor(
            context,
            R.attr.ids_datePicker_monthNextPrevIconNormalColor
        )
        // SRC_IN keeps the shape of the icon and replaces its colour with the themed colour, so
        // the arrow stays visible against any background.
        prevButton?.setColorFilter(
            prevNextButtonColor,
            PorterDuff.Mode.SRC_IN
        )
        nextButton?.setColorFilter(
            prevNextButtonColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Private method that handles setting the colors for API level 22 and below DatePicker
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     */
    private fun setBelowSdk23Colors(header: LinearLayout) {
        val textColor = getThemedColor(
            context,
            R.attr.ids_datePicker_headerDateTextNormalColor
        )
        setHeaderDateTextColor(header, textColor)
        setHeaderDayTextColor(header, textColor)
        // Below API 23 the year text is the second child of the group at header index 1, and the
        // date and day views sit one level deeper inside it.
        setHeaderYearTextColor(
            (((header.getChildAt(1) as ViewGroup)
                .getChildAt(1)) as AppCompatTextView)
        )
    }

    /**
     * Private method that handles setting the colors for API level 22 and below DatePicker header day
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     * @param color integer object representing the color to be used.
     */
    private fun setHeaderDayTextColor(header: LinearLayout, color: Int) {
        (((header.getChildAt(1) as ViewGroup)
            .getChildAt(0) as ViewGroup)
            .getChildAt(1) as AppCompatTextView).setTextColor(color)
    }

    /**
     * Private method that handles setting the colors for API level 22 and below DatePicker header date
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     * @param color integer object representing the color to be used.
     */
    private fun setHeaderDateTextColor(header: LinearLayout, color: Int) {
        (((header.getChildAt(1) as ViewGroup)
            .getChildAt(0) as ViewGroup)
            .getChildAt(0) as AppCompatTextView).setTextColor(color)
    }

    /**
     * Private method that sets the themed color and opacity for the header year text view.
     *
     * @param headerYear AppCompatTextView object showing the year in the header.
     */
    private fun setHeaderYearTextColor(headerYear: AppCompatTextView) {
        // The theme stores the year opacity as a percent, and it is turned into an alpha channel
        // value before use, for example 100 percent gives the fully opaque value.
        val alphaValue = Utility.getOpacityColorMaskFromPercent(
            getThemedInteger(
                context,
                R.attr.ids_datePicker_headerYearTextNormalOpacity
            )
        )
        val themedColor = getThemedColor(
            context,
            R.attr.ids_datePicker_headerYearTextNormalColor
        )

        // Only the red, green and blue parts of the themed colour are kept, so any alpha in that
        // colour is replaced by the opacity from the theme.
        headerYear.setTextColor(
            Color.argb(
                alphaValue,
                Color.red(themedColor),
                Color.green(themedColor),
                Color.blue(themedColor)
            )
        )
    }

    /**
     * Private method that handles setting the background colors for the header section in the DatePicker.
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     */
    private fun setHeaderBackgroundColor(header: LinearLayout) {
        header.setBackgroundColor(
            getThemedColor(
                context,
                R.attr.ids_datePicker_headerNormalColor
            )
        )
        // The date text view draws its own background, so it is painted the same as the header;
        // without this it could show a different colour inside the header.
        datePickerHeaderDate(header).setBackgroundColor(
            getThemedColor(
                context,
                R.attr.ids_datePicker_headerNormalColor
            )
        )
    }

    /**
     * Private method that retrieves the header text view from the header view.
     * Retrieves the header text view object from the View Tree
     *
     * @param header LinearLayout object used to access the header view in the DatePicker.
     */
    private fun datePickerHeaderDate(header: LinearLayout): AppCompatTextView {
        // The date view is at index 1 from API 23 on and at index 0 below, matching the header
        // layouts chosen in getHeaderView.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            header.getChildAt(1) as AppCompatTextView
        } else {
            header.getChildAt(0) as AppCompatTextView
        }
    }

    /**
     * Private method that sets the CTA button Text Colors
     */
    private fun setCtaButtonTextColors() {
        val themedColor = getThemedColor(
            context,
            R.attr.ids_datePicker_buttonLabelTextNormalColor
        )
        // The action buttons get a transparent background so only the themed label colour stands
        // out against the background of the button row.
        getButton(BUTTON_POSITIVE).setTextColor(themedColor)
        getButton(BUTTON_POSITIVE).setBackgroundColor(Color.TRANSPARENT)

        getButton(BUTTON_NEGATIVE).setTextColor(themedColor)
        getButton(BUTTON_NEGATIVE).setBackgroundColor(Color.TRANSPARENT)
    }
}
