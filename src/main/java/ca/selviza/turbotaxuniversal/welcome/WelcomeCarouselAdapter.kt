/*
 * Feeds the welcome carousel. The item count and per-position binding come from an injected
 * CarouselPresenter, and each page inflates vh_launch_carousel_item into a WelcomeCarouselItemVH.
 */
package ca.selviza.turbotaxuniversal.welcome

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.tto.mobile.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WelcomeCarouselAdapter : RecyclerView.Adapter<WelcomeCarouselItemVH>(), KoinComponent {
    /**
     * Resolved lazily from Koin on first use, when the RecyclerView first asks for the count.
     */
    private val presenter: WelcomeContract.CarouselPresenter by inject()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WelcomeCarouselItemVH {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.vh_launch_carousel_item, parent, false)
        return WelcomeCarouselItemVH(view)
    }

    /**
     * The presenter is asked again on each call, so the count follows whatever it reports.
     */
    override fun getItemCount(): Int = presenter.getCarouselItemCount()

    override fun onBindViewHolder(holder: WelcomeCarouselItemVH, position: Int) {
        presenter.onBindCarouselItem(position, holder)
    }
}
