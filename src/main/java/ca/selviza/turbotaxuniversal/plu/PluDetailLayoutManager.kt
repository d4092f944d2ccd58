/*
 * Horizontal layout manager for the detail cards. It slows or speeds smooth scrolling to a fixed
 * rate, asks ancestors not to intercept its touches, and lets callers freeze layout during an
 * animation until scrolling settles.
 */
package ca.selviza.turbotaxuniversal.plu

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent

class PluDetailLayoutManager (private val rv: RecyclerView) : LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false) {

    init {
        // Runs at construction, so rv must already have a parent.
        rv.requestDisallowInterceptTouchEvent(true)
        rv.parent.requestDisallowInterceptTouchEvent(true)
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?,
                                        position: Int) {
        if (recyclerView == null) return

        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                // Milliseconds per pixel: at 480 dpi this is 20/480 ≈ 0.042, so 1000 px takes
                // about 42 ms. Null metrics fall back to high density, 240 dpi.
                return 20f / (displayMetrics?.densityDpi ?: DisplayMetrics.DENSITY_HIGH)
            }
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        // Undoes notifyAnimation: layout stays suppressed from that call until the list next
        // becomes idle.
        if (state == RecyclerView.SCROLL_STATE_IDLE && rv.isLayoutSuppressed) {
            rv.suppressLayout(false)
        }
        // Fires on each change into dragging, so every user swipe is tracked once.
        if(state == RecyclerView.SCROLL_STATE_DRAGGING) {
            KochavaEvent.PLU_SWIPE_DETAIL.track()
	    // segment
            SegmentEvent.SKU_CARD_SWIPING.track()
        }
    }

    fun notifyAnimation() {
        rv.suppressLayout(true)
    }
}
