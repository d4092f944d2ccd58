/*
 * Creates focusable popups whose pixel width is a fraction of the screen width, and shows a popup
 * above an anchor view instead of below it.
 */
package ca.selviza.turbotaxuniversal.ui

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import kotlin.math.roundToInt

/**
 * Tooltip popups anchored to a view, as wide as a share of the screen width.
 */
object AnchorPopupFactory {

    private const val DEFAULT_WIDTH_PERCENT = 0.8f

    /**
     * For example, a screen 1080 pixels wide with 0.8 gives 864.0, which createPopup rounds to
     * 864.
     */
    fun getWidth(res: Resources, widthPercent: Float): Float = res.displayMetrics.widthPixels * widthPercent

    fun createPopup(view: View): PopupWindow = createPopup(view, DEFAULT_WIDTH_PERCENT)

    fun createPopup(view: View, widthPercent: Float): PopupWindow =
        PopupWindow(view, getWidth(view.resources, widthPercent).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Because a background is set and outside touches are allowed, a tap outside the popup
            // dismisses it.
            isOutsideTouchable = true
        }

    fun showPopupAboveAnchor(popupWindow: PopupWindow, anchor: View) {
        val content = popupWindow.contentView
        content.measure(
            View.MeasureSpec.makeMeasureSpec(popupWindow.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Measuring first gives the content height before the popup is shown. The measure uses
        // popupWindow.width as an exact size, so the popup needs a pixel width like the one
        // createPopup sets. A drop-down opens below the anchor, so moving it up by the anchor
        // height plus the content height puts it above. For example, heights of 100 and 300 give a
        // y offset of -400.
        popupWindow.showAsDropDown(anchor, 0, -(anchor.height + content.measuredHeight))
    }
}
