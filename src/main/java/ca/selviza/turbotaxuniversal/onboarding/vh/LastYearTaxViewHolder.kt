/*
 * Runs the single-choice tile page of the onboarding carousel. The base class builds the tile
 * grid, and each tile click comes to onClick, which clears the previous tile's look, marks the new
 * tile, then shows and scrolls to the continue button. The chosen view is kept in
 * mLastItemSelected and its index in selectedItemIndex, so onNext can later read the tile from
 * that view's tag.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.content.ContextCompat

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R as MobileR
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.utils.FontLibrary
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract

/**
 * ViewHolder for "How do you file taxes" page. Extends TileViewholder class
 * @param root - Root view for the View holder - a carousel page.
 * @param carouselController - control for external actions.
 */
internal class LastYearTaxViewHolder(root: View, carouselController: OnBoardingContract.CarouselController)
    : OnBoardingTileViewHolder<OnBoardingContract.LastYearTaxPresenter>(root, carouselController), OnBoardingContract.LastYearTaxView {

    /**
     * Tile view now shown as selected; its tag holds the OnBoardingTile that onNext and
     * resetItemSelection read. Null until the first click.
     */
    private var mLastItemSelected: View? = null

    /**
     * Index of the selected tile, with -1 meaning none; onClick compares it so that tapping the
     * tile already selected does nothing.
     */
    private var selectedItemIndex = -1

    override fun getItemsPerRow(): Int = itemView.resources.getInteger(R.integer.py_tiles_per_row)

    override fun getRowLayoutResId(): Int  = R.layout.py_tax_preparation_grid_row

    override fun getTileLayoutResId(): Int  = R.layout.py_tax_preparation_grid_item

    override fun getGridParent(): ViewGroup? = itemView.findViewById<LinearLayout>(MobileR.id.py_tax_preparation_grid)

    override fun onShow() = super.onShow().also { SegmentEvent.LAST_YEAR_TAXES_OPENED.track() }

    override fun onBack() = super.onBack().also { SegmentEvent.LAST_YEAR_TAXES_BACK_PRESSED.track() }

    /**
     * Template method of parent class. Gets called when button is clicked
     */
    override fun onNext() {
        (mLastItemSelected?.tag as? OnBoardingTile)?.let { presenter?.onLastYearTaxTileSelected(it) }
        // Replaces the base onNext instead of calling it, so this page does not move the carousel
        // itself; the event is logged even when no tile was picked and the presenter got no call.
        SegmentEvent.LAST_YEAR_TAXES_CONTINUE.track()
    }

    /**
     * Swaps in the tile's selected icon and background; title colour and font are left unchanged.
     */
    private fun setItemSelection(itemView: View, tile: OnBoardingTile) {
        itemView.findViewById<ImageView>(MobileR.id.item_icon)?.setImageResource(tile.selectedItemIcon)
        itemView.setBackgroundResource(R.drawable.life_event_selected_item_background)
        mLastItemSelected = itemView
    }

    /**
     * Tile was clicked - select it and show the continue button
     */
    override fun onClick(v: View) {
        (v.tag as? OnBoardingTile)?.takeIf { selectedItemIndex != it.index }?.let {
            // Must run before mLastItemSelected is overwritten below, or the old tile would keep
            // its selected look.
            resetItemSelection()
            selectedItemIndex = it.index
            setItemSelection(v, it)
            itemView.findViewById<LinearLayout>(MobileR.id.continue_btn_container).visibility = View.VISIBLE
            scrollToBottomOfScreen()
            mLastItemSelected = v
        }
    }

    /**
     * Restores the previous tile's icon, title colour, font and background; if its tag is not a
     * tile, the icon falls back to resource 0. Does nothing before the first selection.
     */
    private fun resetItemSelection() {
        mLastItemSelected?.also {
            val tile = it.tag as? OnBoardingTile
            it.findViewById<ImageView>(MobileR.id.item_icon)?.setImageResource(tile?.itemIcon ?: 0)
            it.findViewById<TTUTextView>(MobileR.id.item_title)?.setTextColor(ContextCompat.getColor(it.context, R.color.grid_item_text_color))
            // The selected title font is replaced by the regular FontLibrary typeface.
            it.findViewById<TTUTextView>(MobileR.id.item_title)?.setTypeface(FontLibrary.getTypeface(it.context, FontLibrary.FONT_REGULAR)) // restore font
            it.setBackgroundResource(R.drawable.life_event_item_background)}
    }

    private fun scrollToBottomOfScreen() {
        if (itemView.findViewById<ScrollView>(MobileR.id.py_year_tax_scroll_view) != null && itemView.findViewById<LinearLayout>(MobileR.id.py_tax_preparation_layout) != null) {
            // Posted to the main thread's queue, so the scroll runs after the current click
            // handling ends; both views are looked up again when it runs.
            Handler().post({
                val scrollYearTax = itemView.findViewById<ScrollView>(MobileR.id.py_year_tax_scroll_view)
                val childLayout = itemView.findViewById<LinearLayout>(MobileR.id.py_tax_preparation_layout)
                scrollYearTax.smoothScrollTo(0, childLayout.bottom)
            })
        }

    }
}
