/*
 * RecyclerView adapter for the detail cards. It only inflates rows and delegates the item count
 * and binding to a DetailListPresenter resolved from Koin's root scope.
 */
package ca.selviza.turbotaxuniversal.plu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.plu.vh.DetailSkuViewHolder
import org.koin.core.component.KoinComponent
import ca.selviza.turbotaxuniversal.di.rootScope

class PluDetailsAdapter : RecyclerView.Adapter<DetailSkuViewHolder>(), KoinComponent {
    private val rootScope = getKoin().rootScope
    /**
     * Lazy, so the presenter is looked up on the first count or bind call.
     */
    private val presenter: PluContract.DetailListPresenter by lazy { rootScope.get<PluContract.DetailListPresenter>() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailSkuViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself.
        return DetailSkuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_plu_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return presenter.detailItemCount
    }

    override fun onBindViewHolder(holder: DetailSkuViewHolder, position: Int) {
        // The holder is handed over as the SkuView the presenter binds into.
        presenter.onBindDetailItem(position, holder)
    }
}
