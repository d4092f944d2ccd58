/*
 * Shared helpers for the UI components: conversion between pixels and dp using the system display
 * density, themed choice-text font, size, spacing and color lookups through IDSBaseDesignData,
 * conversion of opacity percents to alpha, and rendering a view into a bounded bitmap drawable.
 * The object keeps no state of its own.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View

import androidx.core.graphics.ColorUtils

import kotlin.math.roundToInt

object Utility {

    /**
     * Uses the system resources' density, not a context's, so results follow the default display.
     * Example: at density 2.0, 15 dp becomes 30 px.
     */
    fun getPixelsFromDP(dpValue: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (dpValue * metrics.density).roundToInt()
    }
    /**
     * The inverse of getPixelsFromDP, rounded to a whole number: 31 px at density 2.0 gives 15.5,
     * which rounds to 16 dp.
     */
    fun getDPFromPixels(pixels: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (pixels / metrics.density).roundToInt()
    }
    /**
     * References are resolved before the float is read.
     */
    fun getFloatDimen(context: Context, id: Int): Float {
        val value = TypedValue()
        context.resources.getValue(id, value, true)
        return value.float
    }
    /**
     * Example: 50 gives 50*256/100 = 128 in integer division, so the mask is 0x80FFFFFF. An input
     * of 100 gives 256, which is clamped to 255.
     */
    fun getOpacityColorMaskFromPercent(opacity: Int): Int {
        val argb = minOf(((opacity * 256) / 100).toFloat().roundToInt(), 255)
        return (0xffffff or (argb shl 24))
    }
    fun getChoiceTextTypeface(context: Context): Typeface {
        val fontFamily: String = IDSBaseDesignData.getThemedString(
            context, R.attr.ids_choiceTextDefaultFont
        )
        val fontStyle: String = IDSBaseDesignData.getThemedString(
            context, R.attr.ids_choiceTextDefaultFontStyle
        )
        val fontWeight: Int = IDSBaseDesignData.getThemedInteger(
            context, R.attr.ids_choiceTextDefaultFontWeight
        )
        return IDSBaseDesignData.getThemedTypeface(context, fontFamily, fontStyle, fontWeight)
    }

    /**
     * The themed pixel size is converted to dp and rounded to a whole dp before it is returned as
     * a float.
     */
    fun getChoiceTextTextSizeDp(context: Context): Float {
        return getDPFromPixels(
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_choiceTextDefaultFontSize).toFloat()
        ).toFloat()
    }

    /**
     * The extra spacing is the themed line height minus the paint's full font height (bottom minus
     * top), so it is negative when the font is taller than the line.
     */
    fun getLineSpacingExtra(context: Context, paint: Paint): Float {
        return IDSBaseDesignData.getThemedDimension(
            context, R.attr.ids_choiceTextDefaultLineHeight
        ) - (paint.fontMetrics.bottom - paint.fontMetrics.top)
    }

    fun getChoiceTextColor(context: Context): Int {
        return getOpacityAppliedColor(
            context, R.attr.ids_checkbox_choiceTextNormalOpacity,
            R.attr.ids_choiceTextNormalColor
        )
    }

    /**
     * Themed integer percents become fractions, so 40 gives 0.4.
     */
    fun getGroupDisabledOpacity(context: Context): Float {
        return IDSBaseDesignData.getThemedInteger(context, R.attr.ids_groupDisabledOpacity) / 100f
    }

    fun getGroupNormalOpacity(context: Context): Float {
        return IDSBaseDesignData.getThemedInteger(context, R.attr.ids_groupNormalOpacity) / 100f
    }

    /**
     * Maps a themed percent onto the 0 to 255 alpha range, so 40 gives 102.
     */
    private fun getAlphaOpacityInteger(context: Context, integerAttr: Int): Int {
        val opacityPercent =
            (IDSBaseDesignData.getThemedInteger(context, integerAttr) / 100f) * 255f
        return opacityPercent.roundToInt()
    }

    /**
     * Only the alpha of the themed color is replaced; its RGB channels are kept.
     */
    fun getOpacityAppliedColor(context: Context, opacityAttr: Int, colorAttr: Int): Int {
        val alphaPercent = getAlphaOpacityInteger(context, opacityAttr)
        val color = IDSBaseDesignData.getThemedColor(context, colorAttr)
        return ColorUtils.setAlphaComponent(color, alphaPercent)
    }
    /**
     * Measures with UNSPECIFIED so the view takes its own preferred size, then lays it out at that
     * size and draws it into an ARGB_8888 bitmap. The offsets shift only the drawable's bounds,
     * not the bitmap content. A view that measures zero wide or zero high makes createBitmap
     * throw.
     */
    fun getBoundedDrawableFromView(view: View, offsetX: Int = 0, offsetY : Int = 0): Drawable {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = view.measuredWidth
        val h = view.measuredHeight
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.layout(0, 0, w, h)
        view.draw(canvas)
        return BitmapDrawable(view.resources, bitmap).apply {
            setBounds(0 + offsetX, 0 + offsetY, w + offsetX, h + offsetY)
        }
    }
}
