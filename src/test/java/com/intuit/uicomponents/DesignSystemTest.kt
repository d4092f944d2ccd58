/*
 * Robolectric tests for the design-system widgets, each added to a FrameLayout that setUp makes
 * the content of a fresh AppCompatActivity. Buttons are checked for XML-driven type and size, text
 * colour and tap handling around processing. Text fields and areas are fed one character at a time
 * through the type helper, so formatting, caret position, masking, the keyboard type and inline
 * messages behave as if typed. The remaining tests cover modal dialog builders, toolbar title
 * styling, progress and loading indicators, and whether fields in a scroll view stop triggering
 * layouts. Tests that post work call idle, or idleFor, before asserting.
 */
package com.intuit.uicomponents

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.intuit.uicomponents.edittext.IDSInputFormatType
import com.intuit.uicomponents.interfaces.IDSButtonInterface
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DesignSystemTest {
    /**
     * Rebuilt for each test by setUp, so no view state carries over between tests.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var root: FrameLayout

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so views added to the root
        // are attached to a live window.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        root = FrameLayout(activity)
        activity.setContentView(root)
    }

    private fun type(field: IDSTextField, text: String) {
        // Each character is inserted at the current caret, clamped to 0 when there is no
        // selection, so the formatter reacts to every keystroke and moves the caret as it would
        // for a user.
        text.forEach { field.editText.text!!.insert(field.editText.selectionEnd.coerceAtLeast(0), it.toString()) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // XML enum indexes select the enum constants of the same order.
    @Test
    fun buttonTakesTypeAndSizeFromXmlAndHidesTextWhileProcessing() {
        // The XML names "primaryButton" and "Mini" are resolved to the enum constants checked
        // below.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.type, "primaryButton").addAttribute(R.attr.size, "Mini").build()
        val button = IDSButton(activity, attrs)
        button.text = "Pay"
        root.addView(button)

        assertEquals(IDSButtonInterface.ButtonType.primaryButton, button.type)
        assertEquals(IDSButtonInterface.ButtonSize.Mini, button.size)
        // The default label colour is read from the activity theme, so the expectation tracks the
        // theme.
        assertEquals(IDSBaseDesignData.getThemedColor(activity, R.attr.ids_button_primary_labelTextDefaultColor), button.currentTextColor)

        button.processing = true
        // While processing, the label is made transparent instead of having its text cleared.
        assertEquals(Color.TRANSPARENT, button.currentTextColor)
    }

    // A button that was busy takes taps again once the work is done.
    @Test
    fun buttonTakesTapsAgainAfterProcessing() {
        val button = IDSButton(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.type, "primaryButton").build())
        button.text = "Pay"
        var taps = 0
        button.setOnClickListener { taps++ }
        root.addView(button)
        idle()

        // Switching processing on and back off, before any touch, must leave the button clickable.
        button.processing = true
        button.processing = false
        val now = android.os.SystemClock.uptimeMillis()
        // A down event and an up event 50 ms apart at (5, 5) form one tap, which should call the
        // listener exactly once.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()

        assertEquals(1, taps)
    }

    // Fixing a typo in the middle of a number leaves the caret right after the fix.
    @Test
    fun textFieldKeepsTheCaretAtAnEditInTheMiddle() {
        val phone = IDSTextField(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.formatType, "phone").build())
        root.addView(phone)
        // Nine digits are not a full number, so the last group stays short: "(613) 555-123".
        type(phone, "613555123")
        assertEquals("(613) 555-123", phone.editText.text.toString())

        phone.editText.setSelection(3)
        // Index 3 is right after "(61", so the digits become 6143555123 and the field reformats to
        // "(614) 355-5123"; the new "4" sits at index 3, so the caret belongs at 4.
        phone.editText.text!!.insert(3, "4")

        assertEquals("(614) 355-5123", phone.editText.text.toString())
        assertEquals(4, phone.editText.selectionStart)
    }

    @Test
    fun textFieldFormatsWhatIsTyped() {
        val phone = IDSTextField(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.formatType, "phone").build())
        root.addView(phone)
        assertEquals(IDSInputFormatType.phone, phone.inputFormatType)
        type(phone, "6135551234")
        assertEquals("(613) 555-1234", phone.editText.text.toString())
        // userText returns the digits alone, with the formatting characters removed.
        assertEquals("6135551234", phone.userText.toString())

        val ssn = IDSTextField(activity)
        root.addView(ssn)
        ssn.inputFormatType = IDSInputFormatType.ssn
        type(ssn, "123456789")
        assertEquals("123-45-6789", ssn.editText.text.toString())
        assertEquals("123456789", ssn.userText.toString())

        val currency = IDSTextField(activity)
        root.addView(currency)
        currency.inputFormatType = IDSInputFormatType.currency
        type(currency, "1234")
        // Currency gets a dollar sign and a thousands separator, so four digits become "$1,234".
        assertEquals("$1,234", currency.editText.text.toString())
    }

    // Fixed patterns take no more input than they hold; each format asks for its own keyboard.
    @Test
    fun formatsCutInputToTheirPatternAndPickTheKeyboard() {
        val sin = IDSTextField(activity).apply { inputFormatType = IDSInputFormatType.sin }
        val percent = IDSTextField(activity).apply { inputFormatType = IDSInputFormatType.percent }
        val date = IDSTextField(activity).apply { inputFormatType = IDSInputFormatType.dateBigEndian }
        listOf(sin, percent, date).forEach { root.addView(it) }

        // The SIN pattern holds nine digits, so the tenth is dropped; percent keeps only three
        // digits before its sign.
        type(sin, "1234567890")
        type(percent, "1234")

        assertEquals("123 456 789", sin.editText.text.toString())
        assertEquals("123%", percent.editText.text.toString())
        // A fixed-pattern numeric format asks for the number keyboard.
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, sin.editText.inputType)
        // Dates are picked in a dialog, so no keyboard opens.
        assertEquals(android.text.InputType.TYPE_NULL, date.editText.inputType)
    }

    @Test
    fun paymentCardShowsOnlyLastFour() {
        val card = IDSTextField(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.formatType, "paymentCardLastFourVisible").addAttribute(R.attr.maskType, "immediate").build())
        root.addView(card)
        type(card, "4111222233334444")
        // The immediate mask hides every group except the last four digits, while userText keeps
        // the full number.
        assertEquals("•••• •••• •••• 4444", card.editText.text.toString())
        assertEquals("4111222233334444", card.userText.toString())
    }

    @Test
    fun inlineErrorWinsOverWarningAndClears() {
        val field = IDSTextField(activity)
        val area = IDSTextArea(activity)
        root.addView(field)
        root.addView(area)

        // The error and warning rules are the same for the single-line field and the text area.
        for (input in listOf(field, area)) {
            input.warningText = "Check the name"
            // The warning is set first, so an error shown on top of it proves the error takes
            // priority.
            input.errorText = "Required"
            assertEquals(View.VISIBLE, input.mErrorInlineValidation.visibility)
            assertEquals("Required", input.mErrorTextView.text.toString())
            // Without an error the same message view shows the warning, in the warning colour.
            input.errorText = ""
            assertEquals("Check the name", input.mErrorTextView.text.toString())
            assertEquals(IDSBaseDesignData.getThemedColor(activity, R.attr.ids_messageTextWarningColor), input.mErrorTextView.currentTextColor)
            input.warningText = ""
            // With both texts empty the whole inline message block is hidden.
            assertEquals(View.GONE, input.mErrorInlineValidation.visibility)
        }
    }

    @Test
    fun modalDialogPrimaryButtonReportsItsType() {
        var clicked: IDSModalDialogInterface.CTAButtonType? = null
        val dialog = IDSModalDialog.Builder(activity)
            .setHeaderText("Upload failed")
            .setContentText("Try again later.")
            .setPrimaryButton("OK") { d, which -> clicked = which; d.dismiss() }
            .show()
        idle()

        // A click on the primary button should report PRIMARY and leave the dialog closed.
        dialog.getButton(IDSModalDialogInterface.CTAButtonType.PRIMARY).performClick()

        assertEquals(IDSModalDialogInterface.CTAButtonType.PRIMARY, clicked)
        assertFalse(dialog.isShowing)
    }

    // A dialog built before another one still shows what its own builder set.
    @Test
    fun modalDialogsBuiltSideBySideKeepTheirOwnButtons() {
        val uploadFailed = IDSModalDialog.Builder(activity)
            .setHeaderText("Upload failed")
            .setPrimaryButton("OK") { d, _ -> d.dismiss() }
        // A second builder, built but never shown, must not change what the first builder's dialog
        // displays.
        IDSModalDialog.Builder(activity)
            .setHeaderText("Delete document?")
            .setPrimaryButton("Delete") { d, _ -> d.dismiss() }

        val dialog = uploadFailed.show()
        idle()

        assertEquals("OK", dialog.getButton(IDSModalDialogInterface.CTAButtonType.PRIMARY).text.toString())
    }

    @Test
    fun toolbarTitleTakesTheThemedTypography() {
        val toolbar = IDSToolbar(activity)
        root.addView(toolbar)
        toolbar.setCustomTitle("Return")
        toolbar.title = "Taxes"

        // The toolbar's own title view is found as the child TextView that is not the custom title
        // view.
        val title = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is TextView && it !== toolbar.customTitleTextView } as TextView
        // The standard title must use the custom title's typeface and line spacing.
        assertEquals(toolbar.customTitleTextView.typeface, title.typeface)
        assertEquals(toolbar.customTitleTextView.lineSpacingExtra, title.lineSpacingExtra, 0.01f)
    }

    @Test
    fun progressCircularShortKeepsProgress() {
        val progress = IDSProgressCircularShort(activity)
        root.addView(progress)
        idle()

        // The value 60 is read back through the loadingProgress property.
        progress.loadingProgress(60, false)

        assertEquals(60, progress.loadingProgress)
    }

    @Test
    fun loadingIndicatorShortAnimatesOnlyWhileVisible() {
        val indicator = IDSLoadingIndicatorShort(activity)
        // A 96×96 indicator is measured and laid out inside a 200×200 root, then drawn once to a
        // bitmap canvas; after that draw it reports that it is animating.
        root.addView(indicator, 96, 96)
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 200, 200)
        indicator.draw(Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)))
        assertTrue(indicator.isAnimating)

        // Setting visibility to GONE stops the animation straight away, with no draw in between.
        indicator.visibility = View.GONE
        assertFalse(indicator.isAnimating)

        indicator.visibility = View.VISIBLE
        indicator.draw(Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)))
        // Once visible again, the next draw has it animating.
        assertTrue(indicator.isAnimating)
    }

    // Each layout pushes the label up and restyles the field a moment later; the restyle must not ask for layout again.
    @Test
    fun fieldsWithInlineErrorInAScrollViewSettle() {
        val column = android.widget.LinearLayout(activity).apply { orientation = android.widget.LinearLayout.VERTICAL }
        root.addView(android.widget.ScrollView(activity).apply { addView(column) })
        val field = IDSTextField(activity)
        val area = IDSTextArea(activity)
        column.addView(field)
        column.addView(area)
        type(field, "ab")
        field.errorText = "Too short"
        area.setInputText("note")
        val looper = shadowOf(Looper.getMainLooper())
        // The first second lets the label move and the restyle run to completion.
        looper.idleFor(java.time.Duration.ofSeconds(1))

        var layouts = 0
        root.viewTreeObserver.addOnGlobalLayoutListener { layouts++ }
        // Layouts are counted only after the views have settled; any count above zero means the
        // restyle keeps asking for layout.
        looper.idleFor(java.time.Duration.ofSeconds(1))

        assertEquals(0, layouts)
        assertTrue(field.isLabelUp && area.isLabelUp)
        assertEquals(View.VISIBLE, field.mErrorInlineValidation.visibility)
    }
}
