package com.intuit.uicomponents

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * Reads the ids_* design tokens from the current theme of a context.
 */
class IDSBaseDesignData {
    companion object {

        /**
         * Passing true follows references, so an attribute that points at a resource gives its
         * final value; null when the theme lacks the attribute.
         */
        private fun resolve(context: Context, @AttrRes attr: Int): TypedValue? {
            val value = TypedValue()
            return if (context.theme.resolveAttribute(attr, value, true)) value else null
        }

        fun getThemedColor(context: Context, @AttrRes attr: Int): Int {
            // A missing attribute gives 0, which as a color is fully transparent black.
            val value = resolve(context, attr) ?: return 0
            // Inline colors carry their ARGB in data; otherwise the referenced resource is loaded,
            // and a color state list gives its default color.
            return if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                value.data
            } else if (value.resourceId != 0) {
                ContextCompat.getColor(context, value.resourceId)
            } else {
                value.data
            }
        }

        /** Dimension in pixels. */
        fun getThemedDimension(context: Context, @AttrRes attr: Int): Int {
            val value = resolve(context, attr) ?: return 0
            // Converted to whole pixels for this display: 16dp at xhdpi (density 2) gives 32 px.
            // Other types return the raw data.
            return if (value.type == TypedValue.TYPE_DIMENSION) {
                TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
            } else {
                value.data
            }
        }

        fun getThemedInteger(context: Context, @AttrRes attr: Int): Int {
            return resolve(context, attr)?.data ?: 0
        }

        fun getThemedFloat(context: Context, @AttrRes attr: Int): Float {
            val value = resolve(context, attr) ?: return 0f
            // Integer values are widened, so 2 gives 2.0f.
            return if (value.type == TypedValue.TYPE_FLOAT) value.float else value.data.toFloat()
        }

        fun getThemedString(context: Context, @AttrRes attr: Int): String {
            // A missing or non-string attribute gives an empty string.
            return resolve(context, attr)?.string?.toString() ?: ""
        }

        fun getThemedBoolean(context: Context, @AttrRes attr: Int): Boolean {
            // Any non-zero data is true; a missing attribute is false.
            return (resolve(context, attr)?.data ?: 0) != 0
        }

        /** Resource id the attribute points at, 0 when none. */
        fun getThemedResourceId(context: Context, @AttrRes attr: Int): Int {
            return resolve(context, attr)?.resourceId ?: 0
        }

        /** Parses a themed insets string such as "16,8,16,8" (left, top, right, bottom). */
        fun getThemedIntegerArray(values: String): IntArray {
            // Commas and spaces both separate. Parts that are not integers are dropped, so "16, x,
            // 8" gives [16, 8] and every later position shifts.
            return values.split(',', ' ').map { it.trim() }.filter { it.isNotEmpty() }
                .mapNotNull { it.toIntOrNull() }.toIntArray()
        }

        /**
         * Shared by all callers on any thread, guarded by synchronizing on the map itself. Entries
         * are never removed.
         */
        private val typefaces = HashMap<String, Typeface>()

        /**
         * Typeface for a themed font family name, style name ("normal"/"italic") and weight
         * (100..900). The same request gives the same Typeface instance, as the platform's own
         * caches do: the views restyle on every redraw, and a new instance makes a TextView lay
         * out again each time.
         */
        fun getThemedTypeface(context: Context, family: String, style: String, weight: Int): Typeface =
            synchronized(typefaces) { typefaces.getOrPut("$family|$style|$weight") { createTypeface(family, style, weight) } }

        private fun createTypeface(family: String, style: String, weight: Int): Typeface {
            val italic = style.equals("italic", ignoreCase = true)
            val base = Typeface.create(family, if (italic) Typeface.ITALIC else Typeface.NORMAL)
            // Typeface.create with a weight accepts only 1..1000 and needs API 28. Elsewhere the
            // weight falls back to bold from 600 up, otherwise normal.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && weight in 1..1000) {
                Typeface.create(base, weight, italic)
            } else {
                Typeface.create(base, if (weight >= 600) {
                    if (italic) Typeface.BOLD_ITALIC else Typeface.BOLD
                } else {
                    if (italic) Typeface.ITALIC else Typeface.NORMAL
                })
            }
        }
    }
}
