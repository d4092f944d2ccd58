/*
 * Builds a ListPopupWindow of the given strings, styled through the listPopupWindowStyle attribute
 * of the imported R class, with one simple list item layout per string.
 */
package ca.selviza.turbotaxuniversal.ui

import android.content.Context
import android.widget.ArrayAdapter

import androidx.appcompat.widget.ListPopupWindow

import com.airbnb.lottie.R

import kotlin.math.roundToInt

object ProvinceListFactory {
    fun createPopUpWindow(context: Context, items: Array<String>) : ListPopupWindow {
        return ListPopupWindow(context,null,R.attr.listPopupWindowStyle).apply {
            // The height comes from a dimension resource converted to pixels and rounded to a
            // whole pixel.
            height = context.resources.getDimension(ca.selviza.tto.mobile.R.dimen.onboarding_provinces_list_height).roundToInt()
            setAdapter(
                    ArrayAdapter(
                            context,
                            ca.selviza.tto.mobile.R.layout.view_province_list_item,
                            items
                    )
            )
        }
    }
}
