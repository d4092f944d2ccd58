/*
 * Builds Material Snackbars and restyles them from the current theme's design attributes before
 * handing them back. Both make overloads create the Snackbar and then run one styling pass. That
 * pass recolours the container background and then restyles the message and action TextViews in
 * the same way: size, typeface, line spacing and colour. Every value is read through
 * IDSBaseDesignData from the Snackbar's own context, so the result follows whatever theme that
 * context carries.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

open class IDSSnackbar {
    /**
     * The Snackbar is fully styled before it is returned, so a caller that calls show() on the
     * result gets the themed look; styling applied after show() is the caller's own.
     */
    fun make(view: View, text: CharSequence, duration: Int): Snackbar {
        val snackbar = Snackbar.make(view, text, duration)
        initDesignData(snackbar)
        return snackbar
    }

    fun make(view: View, resId: Int, duration: Int): Snackbar {
        val snackbar = Snackbar.make(view, resId, duration)
        initDesignData(snackbar)
        return snackbar
    }

    /**
     * The background, message and action steps do not depend on each other; each one reads only
     * the theme and the Snackbar's view tree.
     */
    private fun initDesignData(snackbar: Snackbar) {
        initBackground(snackbar)
        initMessageText(snackbar)
        initActionText(snackbar)
    }

    private fun initBackground(snackbar: Snackbar) {
        // Requires the Snackbar container's background to be a GradientDrawable; setColor then
        // replaces its fill while keeping the drawable's shape.
        val backgroundDrawable = snackbar.view.background as GradientDrawable
        backgroundDrawable.setColor(
            IDSBaseDesignData.getThemedColor(
                snackbar.context,
                R.attr.ids_snackbar_containerNormalBackgroundColor
            )
        )
    }

    private fun initMessageText(snackbar: Snackbar) {
        // Looks up the message view by the Material library's own id for the Snackbar text inside
        // its layout.
        val messageTextView =
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // Size and typeface must be set before line spacing, because the spacing step measures the
        // Paint's font metrics, which change with both.
        initMessageTextFontTextSize(snackbar.context, messageTextView)
        initMessageTextFontTypeface(snackbar.context, messageTextView)
        initMessageTextFontLineSpacing(snackbar.context, messageTextView)
        initMessageTextFontColor(snackbar.context, messageTextView)
    }

    private fun initMessageTextFontTextSize(context: Context, messageTextView: TextView) {
        val defaultSizePixels =
            IDSBaseDesignData.getThemedDimension(
                context,
                R.attr.ids_snackbar_messageTextNormalFontSize
            )
        // The theme gives a pixel size; the TextView.textSize setter expects scaled units, so the
        // pixels are first converted through Utility.getDPFromPixels.
        val sizeDP = Utility.getDPFromPixels(defaultSizePixels.toFloat()).toFloat()
        messageTextView.textSize = sizeDP
    }

    private fun initMessageTextFontTypeface(context: Context, messageTextView: TextView) {
        val defaultTypeface =
            IDSBaseDesignData.getThemedString(context, R.attr.ids_snackbar_messageTextNormalFont)
        val defaultStyle =
            IDSBaseDesignData.getThemedString(
                context,
                R.attr.ids_snackbar_messageTextNormalFontStyle
            )
        val defaultWeight =
            IDSBaseDesignData.getThemedInteger(
                context,
                R.attr.ids_snackbar_messageTextNormalFontWeight
            )
        messageTextView.typeface =
            IDSBaseDesignData.getThemedTypeface(
                context,
                defaultTypeface,
                defaultStyle,
                defaultWeight
            )
    }

    private fun initMessageTextFontLineSpacing(context: Context, messageTextView: TextView) {
        val defaultLineHeight =
            IDSBaseDesignData.getThemedDimension(
                context,
                R.attr.ids_snackbar_messageTextNormalLineHeight
            )
        // Determined by TextPaint based on font config
        val fontLineHeight =
            messageTextView.paint.fontMetrics.bottom - messageTextView.paint.fontMetrics.top
        // Extra spacing fills the gap between the themed line height and the font's natural
        // height. For example, a target of 24 px with metrics top -16 and bottom 4 gives a natural
        // height of 20, so the extra is 4. If the font is taller than the target, the extra is
        // negative and lines are pulled closer together.
        val lineSpacingExtra =
            defaultLineHeight - fontLineHeight
        messageTextView.setLineSpacing(lineSpacingExtra, 1.0f)
    }

    private fun initMessageTextFontColor(context: Context, messageTextView: TextView) {
        messageTextView.setTextColor(
            IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_snackbar_messageTextNormalFontColor
            )
        )
    }

    private fun initActionText(snackbar: Snackbar) {
        // Uses the same styling steps as the message, but reads the action's own theme attributes
        // and looks up the Material action-button id.
        val actionTextView =
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        // The order follows the message path: size and typeface come before line spacing so that
        // the Paint metrics are final when they are measured.
        initActionTextFontTextSize(snackbar.context, actionTextView)
        initActionTextFontTypeface(snackbar.context, actionTextView)
        initActionTextFontLineSpacing(snackbar.context, actionTextView)
        initActionTextFontColor(snackbar.context, actionTextView)
    }

    private fun initActionTextFontTextSize(context: Context, actionTextView: TextView) {
        val defaultSizePixels =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_snackbar_actionTextNormalFontSize)
        val sizeDP = Utility.getDPFromPixels(defaultSizePixels.toFloat()).toFloat()
        actionTextView.textSize = sizeDP
    }

    private fun initActionTextFontTypeface(context: Context, actionTextView: TextView) {
        val defaultTypeface =
            IDSBaseDesignData.getThemedString(context, R.attr.ids_snackbar_actionTextNormalFont)
        val defaultStyle =
            IDSBaseDesignData.getThemedString(context, R.attr.ids_snackbar_actionTextNormalFontStyle)
        val defaultWeight =
            IDSBaseDesignData.getThemedInteger(context, R.attr.ids_snackbar_actionTextNormalFontWeight)
        actionTextView.typeface =
            IDSBaseDesignData.getThemedTypeface(
                context,
                defaultTypeface,
                defaultStyle,
                defaultWeight
            )
    }

    private fun initActionTextFontLineSpacing(context: Context, actionTextView: TextView) {
        val defaultLineHeight =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_snackbar_actionTextNormalLineHeight)
        // Determined by TextPaint based on font config
        val fontLineHeight =
            actionTextView.paint.fontMetrics.bottom - actionTextView.paint.fontMetrics.top
        val lineSpacingExtra =
            defaultLineHeight - fontLineHeight
        actionTextView.setLineSpacing(lineSpacingExtra, 1.0f)
    }

    private fun initActionTextFontColor(context: Context, actionTextView: TextView) {
        actionTextView.setTextColor(
            IDSBaseDesignData.getThemedColor(
                context,
                R.attr.ids_snackbar_actionTextNormalFontColor
            )
        )
    }
}
