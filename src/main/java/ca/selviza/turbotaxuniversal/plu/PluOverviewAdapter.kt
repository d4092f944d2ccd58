package ca.selviza.turbotaxuniversal.plu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ca.selviza.turbotaxuniversal.plu.vh.OverviewViewHolder

import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

class PluOverviewAdapter : RecyclerView.Adapter<OverviewViewHolder<*>>(), KoinComponent {

    private val rootScope = getKoin().rootScope
    private val presenter: PluContract.OverviewListPresenter by lazy { rootScope.get<PluContract.OverviewListPresenter>() }

    // create the corresponding ViewHolder based off the viewType returned by getItemViewType()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverviewViewHolder<*> {
        val pluOverviewItemTypes = PluOverviewItemType.values()
        // Valid view types are enum ordinals. Any other value, including -1, gets an empty
        // placeholder holder and no layout.
        if (viewType >= 0 && viewType < pluOverviewItemTypes.size) {
            return pluOverviewItemTypes[viewType].let { type ->
                type.create(LayoutInflater.from(parent.context).inflate(type.resId, parent, false))
            }
        }
        return OverviewViewHolder<Any>(View(parent.context))
    }

    override fun getItemCount(): Int = presenter.overviewItemCount

    override fun onBindViewHolder(holder: OverviewViewHolder<*>, position: Int) {
        // The listener captures the position at bind time. After inserts or removals without a
        // rebind, clicks report the old index.
        holder.itemView.setOnClickListener { presenter.onClickOverviewItem(position) }
        // The cast assumes every holder implements PluContract.PluItemView. The placeholder from
        // onCreateViewHolder must too, or binding it throws.
        presenter.onBindOverviewItem(position, holder as PluContract.PluItemView<*>)
    }

    /**
     * There are different ViewHolders for different items of different types so we let the
     * presenter figure out what's the viewType will map and decide which associated ViewHolder to
     * create, rather than the default of just providing the position and parent view
     **/
    override fun getItemViewType(position: Int): Int = presenter.getOverviewItemType(position)

    fun refresh() { notifyDataSetChanged() }
}
