/*
 * Runs the multi-choice tile page of the onboarding carousel. Each tile click flips that tile's
 * own isSelected flag along with its icon and background, so the selection lives on the
 * OnBoardingTile objects held in the view tags. onNext moves the carousel forward through the base
 * class and then tells the presenter, passing no tiles, to read that state.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R as MobileR
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.startup.StartupEvents

/**
 * ViewHolder for "Life Style" page. Extends TileViewholder class
 * @param root - Root view for the View holder - a carousel page.
 * @param carouselController - control for external actions.
 */
internal class LifeStyleViewHolder(root: View, carouselController: OnBoardingContract.CarouselController)
    : OnBoardingTileViewHolder<OnBoardingContract.LifeStylePresenter>(root, carouselController), OnBoardingContract.LifeStyleView {

    override fun getItemsPerRow(): Int = itemView.resources.getInteger(R.integer.le_tiles_per_row)

    override fun getRowLayoutResId(): Int = R.layout.life_event_row

    override fun getTileLayoutResId(): Int = R.layout.life_event_item

    override fun getGridParent(): ViewGroup? = itemView.findViewById<LinearLayout>(MobileR.id.events_grid)

    override fun onBack() = super.onBack().also {SegmentEvent.FINANCIAL_INFO_BACK_PRESSED.track()}

    override fun onShow() = super.onShow().also {
        // Records entry into life-event selection in the app's startup event log before the
        // analytics event below.
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.ENTER_LIFE_EVENTS_SELECTION_STATE,
                null, "onEvent=StartLifestyleSelection")
        SegmentEvent.FINANCIAL_INFO_OPENED.track()
    }

    /**
     * Unlike the single-choice page, this calls super.onNext first, so the carousel moves to the
     * next page before the presenter is told.
     */
    override fun onNext() = super.onNext().also {
        presenter?.onLifeStyleTilesSelected()
        SegmentEvent.FINANCIAL_INFO.track()
    }

    override fun onClick(v: View) {
        (v.tag as? OnBoardingTile)?.let {
            // Toggling lets a second tap undo the first, and with no guard any number of tiles can
            // be selected at once.
            it.isSelected = !it.isSelected
            v.findViewById<ImageView>(MobileR.id.item_icon)?.setImageResource(if (it.isSelected)  it.selectedItemIcon else it.itemIcon)
            v.setBackgroundResource(if (it.isSelected) R.drawable.life_event_selected_item_background
            else R.drawable.life_event_item_background)
        }
    }
}
