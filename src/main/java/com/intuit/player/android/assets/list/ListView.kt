/*
 * Draws a list asset as a label slot plus one inflated row per item, each row holding a marker and
 * the item's rendered view. Markers are styled spans (a number, a bullet or a check image), and
 * their text is copied into the row's list_type view. hydrate depends on the constructor having
 * inflated the list layout, because it finds the label and values containers by id.
 */
package com.intuit.player.android.assets.list

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.BulletSpan
import android.text.style.ImageSpan
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.intuit.player.android.assets.R
import com.intuit.player.android.extensions.into

class ListView constructor(
    context: Context,
) : FrameLayout(context) {

    init {
        FrameLayout.inflate(context, R.layout.list, this)
    }

    fun hydrate(listAsset: ListAsset) {
        val labelView = listAsset.label?.render
        labelView.into(findViewById<FrameLayout>(R.id.list_label_container))

        // The index counts every value, including those with no asset, so in an ordered list of
        // [A, missing, B], B is labelled "3."; missing items become null entries.
        val views = listAsset.values
            .mapIndexed { index, (listType, listItem) ->
                listItem?.let {
                    val listTypeView = listTypeView(index, listType)
                    createRow(listType, listTypeView, it.render())
                }
            }
        views.into(findViewById<LinearLayout>(R.id.list_values_container))
    }

    /**
     * The TextView only carries the styled text: createRow copies its text and never adds this
     * view to the hierarchy.
     */
    private fun listTypeView(index: Int, role: ListType): TextView {
        return TextView(context).apply {
            text = when (role) {
                ListType.ordered -> numberedText(index)
                ListType.complete -> greenCheckMarkText()
                ListType.default -> bulletPointText()
            }
        }
    }

    private fun createRow(role: ListType, listType: TextView, listItem: View): View {
        // The row is inflated against the list layout to get its layout params but is not
        // attached, so hydrate can place it in the values container.
        val row = LayoutInflater.from(context).inflate(
            R.layout.list_row,
            findViewById<ConstraintLayout>(R.id.list),
            false
        )
        row.findViewById<TextView>(R.id.list_type).text = listType.text

        // Padding is in raw pixels: complete rows push the check image down by 14, and numbered or
        // bulleted rows shift right by 20.
        when (role) {
            ListType.complete -> row.findViewById<TextView>(R.id.list_type)
                .setPadding(0, 14, 0, 0)
            ListType.ordered, ListType.default -> row.findViewById<TextView>(R.id.list_type)
                .setPadding(20, 0, 0, 0)
        }

        row.findViewById<FrameLayout>(R.id.list_item).addView(listItem)
        return row
    }

    private fun numberedText(index: Int): SpannedString {
        val numberSpannable = SpannableStringBuilder()
        // The first line starts at margin 0 and wrapped lines indent by 45; for example, index 0
        // gives "1.  " under that margin.
        val indentSpan = LeadingMarginSpan.Standard(0, 45)
        var start = numberSpannable.length
        numberSpannable.append("${index + 1}.  ")
        numberSpannable.setSpan(indentSpan, start, numberSpannable.length, SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(numberSpannable)
    }

    private fun bulletPointText(): SpannedString {
        val bulletSpannable = SpannableStringBuilder()
        val bulletSpan = bulletSpan()
        val start = bulletSpannable.length
        // The bullet span needs at least one character to attach to, so a single space carries it.
        bulletSpannable.append(" ")
        bulletSpannable.setSpan(bulletSpan, start, bulletSpannable.length, SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(bulletSpannable)
    }

    private fun bulletSpan(gapWidth: Int = 20, @ColorInt bulletColor: Int = Color.BLACK): BulletSpan {
        // From API 28 the bullet radius can be set, here to 10; older versions use the default
        // radius.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BulletSpan(gapWidth, bulletColor, 10)
        } else {
            @Suppress("DEPRECATION")
            BulletSpan(gapWidth, bulletColor)
        }
    }

    private fun greenCheckMarkText(): SpannedString {
        val greenCheckMarkSpannable = SpannableStringBuilder()
        val indentSpan = LeadingMarginSpan.Standard(0, 45)
        val start = greenCheckMarkSpannable.length
        // The image is drawn in place of the single space, and the image span and the indent both
        // cover that one-character range, since start and startGreenCheckMark are both 0.
        val greenCheckMarkSpan = ImageSpan(context, R.drawable.ic_greencheck)
        val startGreenCheckMark = greenCheckMarkSpannable.length
        greenCheckMarkSpannable.append(" ")
        greenCheckMarkSpannable.setSpan(
            greenCheckMarkSpan,
            startGreenCheckMark,
            greenCheckMarkSpannable.length,
            SPAN_INCLUSIVE_EXCLUSIVE
        )

        greenCheckMarkSpannable.setSpan(
            indentSpan,
            start,
            greenCheckMarkSpannable.length, SPAN_INCLUSIVE_EXCLUSIVE
        )
        return SpannedString(greenCheckMarkSpannable)
    }
}
