/*
 * Keeps an AppCompatEditText's text formatted as the user types, and tracks the unformatted
 * characters (userInput) apart from what is displayed. beforeTextChanged and onTextChanged record
 * each edit and map it from displayed positions onto userInput. afterTextChanged then detaches the
 * watcher, rebuilds the display with the currency, percent or fixed-pattern formatter, optionally
 * swaps characters for the mask dot, restores the cursor and reattaches the watcher. In delayed
 * mask mode the typed character is shown unmasked first, and a main-thread Runnable masks it
 * MASK_DELAY_MILLIS later; each new edit cancels the pending Runnable. Formatting runs only in
 * left-to-right layouts.
 */
package com.intuit.uicomponents

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatEditText
import com.intuit.uicomponents.edittext.IDSInputMaskType
import java.text.NumberFormat
import kotlin.math.max
import kotlin.math.min

/**
 * The editor, format, mask type and mask text are fixed at construction. The format is compared
 * with the CURRENCY, PERCENT and PHONE resource strings to pick a formatter, and any other format
 * is treated as a fixed pattern.
 */
@SuppressLint("NewApi")
class FormattingTextWatcher(
    editText: AppCompatEditText,
    format: CharSequence,
    maskType: IDSInputMaskType,
    maskText: CharSequence
) : TextWatcher {
    private lateinit var mEditText: AppCompatEditText
    private lateinit var mMaskType: IDSInputMaskType
    /**
     * Start index of the latest change in the displayed text; delayed masking uses it to find the
     * character to leave unmasked.
     */
    private var mPostStart = 0
    private var mFormatText: CharSequence = ""
    private var mMaskText: CharSequence = ""
    /**
     * Every character of the format except the non-format char. Any of these found in the
     * displayed text is stripped from userInput and skipped when edit positions are mapped.
     */
    private var mFormattingCharacters: CharSequence = ""
    /**
     * Latest formatter output; in immediate mode it is replaced by its masked form before being
     * displayed.
     */
    private var mFormattedClearText: CharSequence = ""
    var userInput: CharSequence = ""
        private set
    /**
     * Snapshot of mFormattedClearText taken after each left-to-right edit; delayedMaskText masks
     * it, displays it and then clears it.
     */
    private var mOldFormattedClearText: CharSequence = ""

    private var isCurrency = false
    private var isPercent = false
    private var isPhone = false
    /**
     * True when the pending edit removes exactly one character and inserts none.
     */
    private var mBackspaced = false
    private var mAdded: CharSequence = ""
    private var mBeforeText: CharSequence = ""
    /**
     * Shared by every currency call, so its fraction-digit limits are set before each format; it
     * uses the default locale's currency style.
     */
    private val mNumberFormatter: NumberFormat = NumberFormat.getCurrencyInstance()
    private val mNonFormatChar: Char
    private val mMaskDot: Char
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * setupTextFormatAndMask runs first so the stored format is in place. Only the first character
     * of the non-format resource is kept, but the whole resource string is removed from the format
     * to build mFormattingCharacters.
     */
    init {
        setupTextFormatAndMask(editText, format, maskType, maskText)
        setupIsConditions(editText, format)
        mNonFormatChar = editText.context.getString(R.string.ids_text_input_non_format_char)[0]
        mFormattingCharacters = format.toString()
            .replace(editText.context.getString(R.string.ids_text_input_non_format_char), "")
        mMaskDot = editText.context.getString(R.string.ids_text_input_mask_dot)[0]
    }

    /**
     * Number of formatting characters the formatter added: the formatted length minus the clear
     * length.
     */
    private fun getLengthAdded(): Int =
        mFormattedClearText.length - userInput.length

    private fun getFormatPosition(): Int =
        mEditText.selectionStart

    private fun setupTextFormatAndMask(
        editText: AppCompatEditText,
        format: CharSequence,
        maskType: IDSInputMaskType,
        maskText: CharSequence
    ) {
        mEditText = editText
        mFormatText = format
        mMaskText = maskText
        mMaskType = maskType
    }

    private fun setupIsConditions(editText: AppCompatEditText, format: CharSequence) {
        isCurrency = format == editText.context.getString(R.string.ids_text_input_format_CURRENCY)
        isPercent = format == editText.context.getString(R.string.ids_text_input_format_PERCENT)
        isPhone = format == editText.context.getString(R.string.ids_text_input_format_PHONE)
    }

    /**
     * The inserted slice of s is spliced into the old clear text at the matching clear position,
     * then formatting characters are stripped, which also drops any that were typed or pasted.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        mPostStart = start
        mAdded = s.subSequence(start, start + count)
        userInput = clearTextUpdate(userInput, s, start, before, mAdded)
        userInput = unformatInput(userInput)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        mBackspaced = count == 1 && after == 0
        mBeforeText = s
    }

    /**
     * The watcher detaches itself so the setText calls below don't re-enter it, and it cancels any
     * pending delayed mask so only the latest edit's timer is left.
     */
    override fun afterTextChanged(editable: Editable) {
        mEditText.removeTextChangedListener(this)
        mHandler.removeCallbacks(delayedMaskText)
        applyFormattingIfLeftToRightLayouts(editable)
        mEditText.addTextChangedListener(this)
    }

    private fun applyFormattingIfLeftToRightLayouts(editable: Editable) {
        // Right-to-left layouts get no formatting, and mOldFormattedClearText is not updated for
        // them.
        if (mEditText.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            // A single-character backspace leaves the editor text as edited for every type except
            // currency, which is always reformatted.
            if (!mBackspaced || isCurrency) {
                formatClearTextBasedOnType()
                // userInput is rebuilt from the formatter output, so it loses anything the
                // formatter dropped, such as a fourth percent digit.
                userInput = unformatInput(mFormattedClearText)
                // Both lengths and the cursor are read before any setText, so they describe the
                // text as the user left it.
                setTextBasedOnMasking(getLengthRemoved(editable), getLengthAdded(), getFormatPosition())
            }

            mOldFormattedClearText = mFormattedClearText
        }
    }

    private fun getLengthRemoved(editable: Editable): Int =
        editable.length - userInput.length

    private fun formatClearTextBasedOnType() {
        mFormattedClearText = when {
            isCurrency -> {
                currencyFormat(userInput)
            }

            isPercent -> {
                percentFormat(userInput)
            }

            else -> {
                fixedFormat(userInput)
            }
        }
    }

    /**
     * Mask types other than the three handled leave the editor text unchanged.
     */
    private fun setTextBasedOnMasking(lengthRemoved: Int, lengthAdded: Int, formatPosition: Int) {
        //Set text according to the mask type
        when (mMaskType) {
            IDSInputMaskType.delayed -> {
                setTextMaskedWithDelay(formatPosition)
            }

            IDSInputMaskType.immediate -> {
                mFormattedClearText = maskInput(mFormattedClearText)
                setTextFormattedNoMasking(lengthRemoved, lengthAdded)
            }

            IDSInputMaskType.none -> {
                setTextFormattedNoMasking(lengthRemoved, lengthAdded)
            }
            else -> {}
        }
    }

    /**
     * The cursor shifts by the growth in length: if formatting grows the text from 6 to 7
     * characters with the cursor at 6, diffLength is 1 and the cursor moves to 7, capped at the
     * formatted length.
     */
    private fun setTextMaskedWithDelay(formatPosition: Int) {
        val maskedFormattedInput = maskInput(mFormattedClearText)
        val diffLength = max(0, (mFormattedClearText.length - mEditText.length()))
        setTextNextToLastCharacterFirst(maskedFormattedInput)
        mEditText.setSelection(
            min(
                formatPosition + diffLength,
                mFormattedClearText.length
            )
        )
        mHandler.postDelayed(delayedMaskText, MASK_DELAY_MILLIS.toLong())
    }

    /**
     * Shows the masked text with the just-typed characters put back in clear at mPostStart. If the
     * field was empty before the edit, the whole formatted text is shown unmasked. If the splice
     * made the text longer, the fully masked text is shown instead.
     */
    private fun setTextNextToLastCharacterFirst(maskedFormattedInput: CharSequence) {
        val unmaskedLastCharInput =
            unmaskLatestInput(maskedFormattedInput, mAdded, mPostStart)
        val textToSet =
            if (mBeforeText.isEmpty()) mFormattedClearText else unmaskedLastCharInput
        if (unmaskedLastCharInput.length > maskedFormattedInput.length) {
            mEditText.setText(maskedFormattedInput)
        } else {
            mEditText.setText(textToSet)
        }
    }

    private fun setTextFormattedNoMasking(lengthRemoved: Int, lengthAdded: Int) {
        // Computed before setText moves the cursor. With format "(##) ##" and # as the non-format
        // char, typing 4 after "(12) 3" gives selectionStart 7, lengthRemoved 7-4=3 and
        // lengthAdded 3, so the cursor stays at 7.
        val selection = mEditText.selectionStart - lengthRemoved + lengthAdded

        mEditText.setText(mFormattedClearText)
        var formattedInputLength = mFormattedClearText.length
        // The percent cap keeps the cursor before the trailing % sign.
        if (isPercent) {
            formattedInputLength = max(0, formattedInputLength - 1)
        }

        mEditText.setSelection(min(max(selection, 0), formattedInputLength))
    }

    @VisibleForTesting
    fun unformatInput(input: CharSequence): CharSequence {
        val clearInput = StringBuilder()
        removeFormattingAfterPrefix(input, clearInput)
        return clearInput
    }

    private fun removeFormattingAfterPrefix(input: CharSequence, clearInput: StringBuilder) {
        for (i in 0 until input.length) {
            val currentCharacter = input[i]
            if (!isFormattingCharacter(currentCharacter)) {
                appendBasedOnPhone(clearInput, currentCharacter)
            }
        }
    }

    private fun appendBasedOnPhone(clearInput: StringBuilder, currentCharacter: Char) {
        when {
            isPhone && (Character.isDigit(currentCharacter) || isDotCharacter(currentCharacter)) -> {
                clearInput.append(currentCharacter)
            }

            !isPhone -> {
                clearInput.append(currentCharacter)
            }
        }
    }

    /**
     * Percent text is masked from the input alone; other formats are masked position by position
     * against mMaskText and mFormatText.
     */
    private fun maskInput(formattedInput: CharSequence): CharSequence {
        val formattedText = StringBuilder()
        if (isPercent) {
            maskPercentText(formattedInput, formattedText)
        } else {
            maskTextNormally(formattedInput, formattedText)
        }
        return formattedText
    }

    /**
     * Each non-formatting character becomes the mask dot, and formatting characters are copied
     * through unchanged.
     */
    private fun maskPercentText(formattedInput: CharSequence, formattedText: StringBuilder) {
        for (i in 0 until formattedInput.length) {
            if (!isFormattingCharacter(formattedInput[i])) {
                formattedText.append(mMaskDot)
            } else {
                formattedText.append(formattedInput[i])
            }
        }
    }

    /**
     * Reads mMaskText and mFormatText at every index of the input, so both must be at least as
     * long as it. The mask text decides where dots go, and literal format positions take the mask
     * text's character.
     */
    private fun maskTextNormally(formattedInput: CharSequence, formattedText: StringBuilder) {
        for (i in 0 until formattedInput.length) {
            if (isDotCharacter(mMaskText[i])) {
                formattedText.append(mMaskDot)
            } else if (isFormatPosition(i)) {
                formattedText.append(mMaskText[i])
            } else {
                formattedText.append(formattedInput[i])
            }
        }
    }

    /**
     * Overwrites the characters at clearStart with clearInput so the newest keystroke shows among
     * the dots; nothing changes when the text is longer than mMaskText. StringBuilder.delete
     * clamps its end, so a span past the end deletes less while the insert still adds all of
     * clearInput.
     */
    private fun unmaskLatestInput(
        formattedInput: CharSequence,
        clearInput: CharSequence,
        clearStart: Int
    ): CharSequence {
        var newText = formattedInput
        if (newText.length <= mMaskText.length) {
            val newTextInModel = StringBuilder(newText).delete(clearStart, clearStart + clearInput.length)
            newTextInModel.insert(clearStart, clearInput)
            newText = newTextInModel
        }
        return newText
    }

    /**
     * Walks the format, copying literals and filling each non-format slot from cleanInput in
     * order, and stops at the first slot with no input left. For format "(##) ##" with # as the
     * non-format char, "123" gives "(12) 3" and "12" gives "(12) ".
     */
    private fun fixedFormat(cleanInput: CharSequence): CharSequence {
        val formattedText = StringBuilder()
        if (cleanInput.isNotEmpty()) {
            formatByCharacter(cleanInput, formattedText)
        }
        return formattedText
    }

    private fun formatByCharacter(cleanInput: CharSequence, formattedText: StringBuilder) {
        var cleanIndex = 0
        for (i in 0 until mFormatText.length) {
            if (isFormatPosition(i)) {
                formattedText.append(mFormatText[i])
            } else if (!isFormattingCharacter(mFormatText[i])) {
                cleanIndex = appendToFormattedText(cleanInput, formattedText, cleanIndex)
                if (cleanIndex == -1) {
                    break
                }
            }
        }
    }

    /**
     * Returns the next input index, or -1 once the input is used up, which makes formatByCharacter
     * stop.
     */
    private fun appendToFormattedText(
        cleanInput: CharSequence,
        formattedText: StringBuilder,
        cleanIndex: Int
    ): Int {
        var nextIndex = cleanIndex
        if (nextIndex < cleanInput.length) {
            formattedText.append(cleanInput[nextIndex])
            nextIndex++
        } else {
            nextIndex = -1
        }
        return nextIndex
    }

    /**
     * Keeps at most three characters and appends %, so "1234" becomes "123%"; empty input stays
     * empty, so no lone % appears.
     */
    private fun percentFormat(clearInput: CharSequence): CharSequence {
        val formattedText = StringBuilder()
        if (clearInput.isNotEmpty()) {
            formattedText.append(clearInput.subSequence(0, min(clearInput.length, 3)))
            formattedText.append("%")
        }
        return formattedText
    }

    /**
     * Converts an edit of the displayed text into an edit of the clear text: formatting characters
     * are subtracted from the start and the replaced length, the old span is deleted and the new
     * characters are inserted. With format "(##) ##", old clear "123" and 4 typed at start 6 of
     * "(12) 34", three formatting characters come first, so 4 is inserted at index 3, giving
     * "1234".
     */
    private fun clearTextUpdate(oldClearText: CharSequence, formatted: CharSequence, start: Int, length: Int, replaceClear: CharSequence): CharSequence {
        var output = oldClearText.subSequence(0, oldClearText.length)
        val clearLength = findOldClearTextLengthOfEdit(formatted, start, length)
        val clearStart = findOldClearTextStart(oldClearText, formatted, start)

        output = deleteOldTextFirst(output, clearLength, clearStart)
        return replaceNewText(replaceClear, output, clearStart)
    }

    /**
     * Currency and percent use the raw replaced length. For other types, formatting characters in
     * the edited text from start to start plus length are subtracted.
     */
    private fun findOldClearTextLengthOfEdit(formatted: CharSequence, start: Int, length: Int): Int {
        return if (!isCurrency && !isPercent) {
            length - numberFormatCharsInSubsequence(formatted, start, start + length)
        } else length
    }

    private fun replaceNewText(replaceClear: CharSequence, output: CharSequence, clearStart: Int): CharSequence {
        var result = output
        if (replaceClear.isNotEmpty()) {
            val newTextBuilder = StringBuilder(result)
            newTextBuilder.insert(clearStart, replaceClear)
            result = newTextBuilder
        }
        return result
    }

    /**
     * The delete is skipped when clearStart is at or past the end of the text.
     */
    private fun deleteOldTextFirst(output: CharSequence, clearLength: Int, clearStart: Int): CharSequence {
        var result = output
        if (clearLength >= 0 && clearStart < output.length) {
            val newTextBuilder = StringBuilder(result)
            newTextBuilder.delete(clearStart, clearStart + clearLength)
            result = newTextBuilder
        }
        return result
    }

    /**
     * Capped at the old clear length so the result is always a valid insert position.
     */
    private fun findOldClearTextStart(oldClearText: CharSequence, formatted: CharSequence, start: Int): Int {
        return min(start - numberFormatCharsInSubsequence(formatted, 0, start), oldClearText.length)
    }

    private fun numberFormatCharsInSubsequence(sequence: CharSequence, startIndex: Int, endIndex: Int): Int {
        var count = 0
        var i = startIndex
        while (i < endIndex && i < sequence.length) {
            if (isFormattingCharacter(sequence[i])) {
                count++
            }

            i++
        }

        return count
    }

    private fun isDotCharacter(character: Char): Boolean =
        character == mMaskDot

    private fun isFormattingCharacter(character: Char): Boolean {
        for (i in 0 until mFormattingCharacters.length) {
            if (mFormattingCharacters[i] == character) {
                return true
            }
        }

        return false
    }

    private fun isFormatPosition(column: Int): Boolean =
        mFormatText[column] != mNonFormatChar

    /**
     * The last '.' counts as the decimal point; text without one is formatted as a whole amount.
     */
    private fun currencyFormat(cleanText: CharSequence): CharSequence {
        val decimalIndex = getDecimalIndex(cleanText)
        return if (decimalIndex == -1) {
            getNoDecimalsFormattedCleanText(cleanText)
        } else {
            getDecimalFormattedCleanText(cleanText, decimalIndex)
        }
    }

    /**
     * Up to two typed decimals keep exactly that many fraction digits, and a third is dropped:
     * "1.5" keeps one, "1.234" becomes "1.23", and "12." gets a trailing "." after the formatted
     * 12. If parsing or formatting throws, the clear text is returned unformatted.
     */
    private fun getDecimalFormattedCleanText(cleanText: CharSequence, decimalIndex: Int): CharSequence {
        var decimalFormattedClearText = cleanText
        try {
            //Get numbers after decimal
            val numberOfDecimals = cleanText.length - decimalIndex - 1
            val tempClearText =
                removeExtraMantissaNumbers(cleanText, numberOfDecimals)
            decimalFormattedClearText = tryFormattingDouble(tempClearText, numberOfDecimals)
        } catch (e: Exception) {
        }

        return decimalFormattedClearText
    }

    private fun tryFormattingDouble(cleanText: CharSequence, numberOfDecimals: Int): CharSequence =
        if (numberOfDecimals == 0) {
            formatNoDecimal(cleanText.toString().toDouble())
        } else {
            formatWithDecimal(numberOfDecimals, cleanText.toString().toDouble())
        }

    private fun formatWithDecimal(numberOfDecimals: Int, parsed: Double): CharSequence {
        mNumberFormatter.maximumFractionDigits = min(2, numberOfDecimals)
        mNumberFormatter.minimumFractionDigits = min(2, numberOfDecimals)
        return mNumberFormatter.format(parsed)
    }

    private fun formatNoDecimal(parsed: Double): CharSequence {
        mNumberFormatter.maximumFractionDigits = 0
        return mNumberFormatter.format(parsed) + "."
    }

    private fun removeExtraMantissaNumbers(cleanText: CharSequence, numberOfDecimals: Int): CharSequence =
        if (numberOfDecimals > 2) {
            cleanText.subSequence(0, cleanText.length - 1)
        } else {
            cleanText
        }

    /**
     * Formats with no fraction digits; text that fails to parse as a double is returned unchanged.
     */
    private fun getNoDecimalsFormattedCleanText(cleanText: CharSequence): CharSequence {
        var newFormattedClearText = cleanText
        try {
            val noDecimalsParsed = cleanText.toString().toDouble()
            mNumberFormatter.maximumFractionDigits = 0
            newFormattedClearText = mNumberFormatter.format(noDecimalsParsed)
        } catch (e: Exception) {
        }

        return newFormattedClearText
    }


    private fun getDecimalIndex(cleanText: CharSequence): Int {
        var decimalFound = -1
        for (i in 0 until cleanText.length) {
            if (cleanText[i] == '.') {
                decimalFound = i
            }
        }

        return decimalFound
    }

    /**
     * Empties the stored text, format and mask, so fixed-pattern formatting then produces nothing
     * and no character counts as formatting.
     */
    fun dispose() {
        mFormattedClearText = ""
        userInput = ""
        mOldFormattedClearText = ""
        mAdded = ""
        mBeforeText = ""
        mFormatText = ""
        mFormattingCharacters = ""
        mMaskText = ""
    }

    /**
     * Runs MASK_DELAY_MILLIS after the last delayed-mode edit. With the watcher detached, it
     * displays the fully masked snapshot, moves the cursor by the change in length, and then
     * clears the snapshot.
     */
    private val delayedMaskText = object : Runnable {
        override fun run() {
            mEditText?.removeTextChangedListener(this@FormattingTextWatcher)
            val maskedInput =
                maskInput(mOldFormattedClearText)
            val position = getMaskPosition(maskedInput)
            mEditText?.setSelection(position)
            mEditText?.addTextChangedListener(this@FormattingTextWatcher)
            mOldFormattedClearText = ""
        }

        // Reads the cursor before setText replaces the text, then shifts it by the length change
        // and clamps it to the masked text.
        private fun getMaskPosition(maskedInput: CharSequence): Int {
            val formatPosition = getFormatPosition()
            val numberLengthAdded = maskedInput.length - mEditText!!.length()
            mEditText!!.setText(maskedInput)
            return min(max(formatPosition + numberLengthAdded, 0), maskedInput.length)
        }
    }

    companion object {
        private const val MASK_DELAY_MILLIS = 2000
    }
}
