/*
 * Shows the overview list in a linear layout, with an adapter that lives as long as the fragment,
 * and a back button that forwards to the activity. scrollToPosIfHidden may be called before the
 * view exists. In that case it stores the position in pendingPos, and onResume replays it once and
 * resets it to -1.
 */
package ca.selviza.turbotaxuniversal.plu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R as TurboTaxR

class PluOverviewFragment : Fragment() {

    private var layoutManager: LinearLayoutManager? = null

    private val adapter = PluOverviewAdapter()

    private var pendingPos: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container == null) return null

         return inflater.inflate(R.layout.fragment_plu_overview, container, false).also {
            layoutManager = LinearLayoutManager(inflater.context)
            it.findViewById<RecyclerView>(TurboTaxR.id.plu_overview_list).layoutManager = layoutManager
            it.findViewById<RecyclerView>(TurboTaxR.id.plu_overview_list).adapter = adapter
            it.findViewById<ImageView>(TurboTaxR.id.button_back).setOnClickListener { activity?.onBackPressed() }
        }
    }

    fun refreshOverviewList() {
        adapter.refresh()
    }

    override fun onResume() {
        super.onResume()

        // The value -1 means nothing is pending. A stored 0 is not replayed, because only
        // positions above zero pass.
        if (pendingPos > 0) {
            scrollToPosIfHidden(pendingPos)
            pendingPos = -1
        }

    }

    fun scrollToPosIfHidden(position: Int) {
        if (view?.findViewById<RecyclerView>(TurboTaxR.id.plu_overview_list) == null) {
            pendingPos = position
        } else view?.findViewById<RecyclerView>(TurboTaxR.id.plu_overview_list)?.run {
            // Posting waits until the list has laid out its rows, so the visibility check sees the
            // current layout.
            this.post {
                // If no row is fully visible, the check uses -1 and any position scrolls. If the
                // last fully visible row is 4 and the position is 7, item 7 is placed 5 px from
                // the top.
                if ((this@PluOverviewFragment.layoutManager?.findLastCompletelyVisibleItemPosition() ?: -1) < position) {
                    this@PluOverviewFragment.layoutManager?.scrollToPositionWithOffset(position, 5)
                }
            }
        }
    }
}
