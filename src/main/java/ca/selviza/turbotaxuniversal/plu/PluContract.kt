/*
 * MVP contract for the lineup screen. The activity implements View and drives Presenter through
 * its lifecycle, while the list adapters get narrow presenter interfaces to count, bind and click
 * rows. Rows are bound through the generic PluItemView.
 */
package ca.selviza.turbotaxuniversal.plu

import ca.selviza.turbotaxuniversal.appshell.utils.SkuGroup
import ca.selviza.turbotaxuniversal.models.PluOverviewText
import ca.selviza.turbotaxuniversal.models.PluSkuWrapper

interface PluContract {
    interface View {
        fun exit()
        fun hideDetails()
        fun hideSpinner()
        fun showSpinner()
        fun refreshOverviewList()
        fun completeWithSku(productId: Int)
        fun showDetails(skuGroup: SkuGroup, initPosition: Int)
        fun scrollTo(itemIndex: Int)
    }

    interface Presenter {
        /**
         * savedState is null when nothing was restored. Whatever stateToSave returns is put into a
         * Bundle as Serializable, so its values must be serializable too.
         */
        fun attachToView(view: View, savedState: HashMap<String, Any>?)
        fun detachFromView()
        fun handleBackPress()
        val stateToSave: HashMap<String, Any>

    }

    /* Interfaces injected into the PLU list views */
    interface OverviewListPresenter {
        fun getOverviewItemType(position: Int): Int
        val overviewItemCount: Int
        fun onBindOverviewItem(position: Int, itemView: PluItemView<*>)
        fun onClickOverviewItem(position: Int)
    }

    interface DetailListPresenter {
        val detailItemCount: Int
        /**
         * PluDetailsAdapter passes its view holder here as the SkuView.
         */
        fun onBindDetailItem(position: Int, itemView: SkuView)
    }

    interface DetailItemPresenter {
        fun onClickStartForItem(position: Int)
    }

    /* Common-use interface for RecyclerView */
    interface PluItemView<T> {
        fun bind(data: T)
    }

    interface OverviewText : PluItemView<PluOverviewText>

    interface SkuView : PluItemView<PluSkuWrapper>
}
