package ca.selviza.turbotaxuniversal.onboarding.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract
import ca.selviza.turbotaxuniversal.startup.StartupEvents

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks

import java.util.ArrayList

/**
 * Abstract View holder class for "How do you file taxes?" and "Financial information" pages
 * @param root - Root view for the View holder - a carousel page.
 * @param carouselController - control for external actions.
 */
abstract class OnBoardingTileViewHolder<T: OnBoardingContract.OnBoardingTilePresenter> (root: View, carouselController: OnBoardingContract.CarouselController)
    : OnBoardingVHWithPresenter<T>(root, carouselController), OnBoardingContract.OnBoardingTileView<T>, View.OnClickListener {

    /**
     * Parent of the grid rows; null means rows are inflated but never attached.
     */
    abstract fun getGridParent(): ViewGroup?

    abstract fun getItemsPerRow(): Int

    abstract fun getRowLayoutResId(): Int

    abstract fun getTileLayoutResId(): Int

    /**
     * Stores the presenter first so the presenter can use it as soon as onViewAttached runs.
     */
    @CallSuper
    final override fun attach(presenter: T) = super.attach(presenter).also { presenter.onViewAttached(this) }

    final override fun showTiles(tiles: ArrayList<OnBoardingTile>) {
        // Guards against duplicate tiles when the presenter shows tiles again for an
        // already-filled grid.
        if ((getGridParent()?.childCount ?: 0) > 0) { return } // tiles were already added to grid - stop
        var ind = 0
        // Each addRow returns the next unused index; with 7 tiles and 3 per row, indexes go 0, 3,
        // 6, 7.
        while (ind < tiles.size) ind = addRow(ind, tiles, getGridParent())
    }

    /**
     * Add a row of up to getItemsPerRow() tiles
     * @param indStart - index of first tile in the row
     * @param tiles - returned from presenter tiles to add
     * @param parent - Tiles grid Parent
     * @return - index next after last tile in the row, or tiles.size if the row layout is not a ViewGroup
     */
    private fun addRow(indStart: Int, tiles: ArrayList<OnBoardingTile>, parent: ViewGroup?): Int {
        val inflater: LayoutInflater = LayoutInflater.from(itemView.context)
        var ind = indStart

        val itemsPerRow = getItemsPerRow()

        (inflater.inflate(getRowLayoutResId(), parent, false) as? ViewGroup)?.also {
             // If the row layout is not a ViewGroup, returning tiles.size ends the loop in
             // showTiles.
             parentVG ->
             for (c in 0..(itemsPerRow - 1)) {
                if (ind >= tiles.size) break
                val itemView = inflater.inflate(getTileLayoutResId(), parentVG, false)
                configureItemView(itemView, tiles[ind])
                // Tiles start invisible; animateTiles makes them visible when the page is first
                // shown.
                itemView.visibility = View.INVISIBLE
                parentVG.addView(itemView)
                ind++
            }
            parent?.addView(parentVG)
        } ?: return tiles.size
        return ind
    }

    private fun configureItemView(itemLayout: View, tile: OnBoardingTile) {
        itemLayout.findViewById<ImageView>(R.id.item_icon).setImageResource(tile.itemIcon)
        itemLayout.findViewById<TextView>(R.id.item_title).setText(tile.itemTitle)
        // Click listener is set through the instrumentation hook so taps are also recorded by it.
        InstrumentationCallbacks.setOnClickListenerCalled(itemLayout, this)
        // The tag carries the tile; click handlers and onNext read it back from the view.
        itemLayout.tag = tile
    }

    /**
     * Animation runs only on the first onShow; tiles added after that stay invisible.
     */
    private var shouldAnimateTiles = true

    @CallSuper
    override fun onShow() = super.onShow().also {
        TurboTaxUniversalApp.getInstance().addEventRecord(
                StartupEvents.StartUpEventType.STARTUP_ACTIVITY_CREATE_START,
                StartupEvents.StartUpEventType.APP_CREATE_START )
        if (shouldAnimateTiles) {
            shouldAnimateTiles = false
            animateTiles()
        }
    }

    private fun animateTiles() {
        var startOffset = 0
        // The offset counts tiles across all rows, so the zoom-in is staggered through the whole
        // grid.
        for (c in 0..(getGridParent()?.childCount ?: 0) - 1) {

            val gridRow = getGridParent()?.getChildAt(c) as? LinearLayout
            for (item in 0..(gridRow?.childCount ?: 0) - 1) {
                gridRow?.getChildAt(item)?.let { animateTile(it, startOffset) }
                startOffset++
            }
        }
    }

    private fun animateTile(tile: View, startOffsetPhase: Int) {
        AnimationUtils.loadAnimation(itemView.context, R.anim.lifeevent_zoom_in).also {
            // 150 ms per tile: the fourth tile (offset 3) starts after 450 ms.
            it.startOffset = startOffsetPhase.toLong() * 150
            tile.startAnimation(it)
            // Made visible immediately; the start offset is what delays its appearance.
            tile.visibility = View.VISIBLE
        }
    }
}
