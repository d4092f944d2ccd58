/*
 * Shows one SKU group's details as a snapping list, with a back button and a headline.
 * onCreateView builds the list with its adapter, a PluDetailLayoutManager and a PagerSnapHelper,
 * and keeps the layout manager in a field that onDestroyView clears. loadSkuGroup and refresh call
 * requireView, so they work only while the view exists; they recolour the page, reload the list
 * and can start a delayed scroll to a given item.
 */
package ca.selviza.turbotaxuniversal.plu

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R as TurboTaxR
import ca.selviza.turbotaxuniversal.appshell.utils.SkuGroup

class PluDetailsFragment : Fragment() {

    private var layoutManager: PluDetailLayoutManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no container, no view is created, so later requireView calls throw.
        if (container == null) return null
        return inflater.inflate(R.layout.fragment_plu_details, container, false).also { view ->
            view.findViewById<RecyclerView>(TurboTaxR.id.plu_details_list).apply {
                adapter = PluDetailsAdapter()
                // keep the fragment's own reference as well as the one installed on the list
                layoutManager = PluDetailLayoutManager(this).also { this@PluDetailsFragment.layoutManager = it }
            }


            // The snap helper makes the list settle on a single item after each scroll or fling.
            PagerSnapHelper().attachToRecyclerView(view.findViewById(TurboTaxR.id.plu_details_list))
            (view.findViewById<View>(TurboTaxR.id.headline) as? TextView)?.apply {
                setTextColor(ContextCompat.getColor(container.context, R.color.white))
            }

            view.findViewById<ImageView>(TurboTaxR.id.button_back).setOnClickListener { activity?.onBackPressed() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once this is null, the safe call in the delayed scroll of loadSkuGroup skips the whole
        // call, including its requireView argument.
        layoutManager = null
    }

    fun refresh() {
        requireView().findViewById<RecyclerView>(TurboTaxR.id.plu_details_list).apply {
            adapter?.notifyDataSetChanged()
        }
    }

    fun loadSkuGroup(skuGroup: SkuGroup, initPosition: Int) {
        // If the fragment has no context, the background colour is left unchanged.
        context?.let { requireView().findViewById<View>(TurboTaxR.id.bg).setBackgroundColor(ContextCompat.getColor(it, skuGroup.bgColorRes)) }
        (requireView().findViewById<View>(TurboTaxR.id.headline) as? TextView)?.apply {
            setText(skuGroup.desc)
        }
        requireView().findViewById<RecyclerView>(TurboTaxR.id.plu_details_list).apply {
            adapter?.notifyDataSetChanged()
        }

        // The list resets to the first item before any animated scroll, so each load starts from
        // the start.
        requireView().findViewById<RecyclerView>(TurboTaxR.id.plu_details_list).scrollToPosition(0)
        // If initPosition is 0 or negative, the list stays on the first item. If it is 3, the list
        // scrolls smoothly to item 3 after 400 ms.
        if (initPosition > 0) {
            layoutManager?.notifyAnimation()
            Handler().postDelayed( {
                    layoutManager?.smoothScrollToPosition(
                        requireView().findViewById<RecyclerView>(TurboTaxR.id.plu_details_list), null, initPosition)
            }, 400)
        }

    }
}
