/*
 * Drives a product-selection screen. It builds an overview list of headings, SKU rows and
 * descriptions from the pricing manager's data, and a detail list that holds the SKUs of one
 * group. attachToView registers this presenter as a price listener and resets the manager. The
 * fetch callbacks then show a spinner, rebuild the lists and refresh the view. Overview clicks
 * fill the detail list and open it, and the start button completes with a product id and sends
 * analytics events. stateToSave and attachToView carry the recommended SKU id and the open detail
 * group across recreation.
 */
package ca.selviza.turbotaxuniversal.plu

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEventSku
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentProperties
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.appshell.utils.SkuGroup
import ca.selviza.turbotaxuniversal.models.PluItemWrapper
import ca.selviza.turbotaxuniversal.models.PluOverviewText
import ca.selviza.turbotaxuniversal.models.PluSkuWrapper
import ca.selviza.turbotaxuniversal.models.QuebecAbbr
import ca.selviza.turbotaxuniversal.plu.PluOverviewItemType.BUFFER
import ca.selviza.turbotaxuniversal.plu.PluOverviewItemType.TEXT_DESC
import ca.selviza.turbotaxuniversal.plu.PluOverviewItemType.TEXT_HEADLINE
import ca.selviza.turbotaxuniversal.plu.PluOverviewItemType.TEXT_SUBTITLE
import ca.selviza.turbotaxuniversal.utils.isFrench
import ca.selviza.turbotaxuniversal.utils.PriceWatcher
import ca.selviza.turbotaxuniversal.utils.PricingManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class PluPresenter : PluContract.Presenter, PriceWatcher, KoinComponent, PluContract.OverviewListPresenter, PluContract.DetailListPresenter, PluContract.DetailItemPresenter {
    private var view: PluContract.View? = null

    private val priceManager: PricingManager by inject()
    private val appDataModel: AppDataModel by inject()

    /**
     * -1 means no recommendation, and onFetchFinished only marks a SKU when the id is above 0.
     */
    private var recommendedSkuId: Int = -1

    protected val overviewItems = ArrayList<PluItemWrapper>()
    /**
     * Holds either real SKU rows copied from overviewItems or, right after a restore, a single
     * placeholder whose data is a SkuGroup until the fetch finishes.
     */
    protected val detailItems = ArrayList<PluItemWrapper>()

    override fun attachToView(view: PluContract.View, savedState: HashMap<String, Any>?) {
        this.view = view
        // Missing state, or a value that is not an Int, falls back to -1.
        recommendedSkuId = savedState?.get(BUNDLE_KEY_RECOMMENDED_SKU) as? Int ?: -1
        detailItems.clear()
        (savedState?.get(BUNDLE_KEY_DETAIL_GROUP) as? SkuGroup)?.let {
            // The restored group is kept as a placeholder, and onFetchFinished replaces it with
            // that group's SKUs once prices arrive.
            detailItems.add(PluItemWrapper(PluOverviewItemType.SKU, it))
        }

        appDataModel.skuInfo.let {
            it.recommendedSkuId = recommendedSkuId
            it.skuId = recommendedSkuId
        }

        priceManager.let {
            it.addListener(this)
            it.reset()
        }
    }

    override fun detachFromView() {
        // Clears all screen state and stops price callbacks, so a later attach starts only from
        // the saved state.
        view = null
        recommendedSkuId = -1
        overviewItems.clear()
        detailItems.clear()
        priceManager.removeListener(this)
    }

    override val stateToSave: HashMap<String, Any> get() {
        return hashMapOf<String, Any>(BUNDLE_KEY_RECOMMENDED_SKU to recommendedSkuId).apply {
            // Only a real SKU row yields a group, so while the restore placeholder is still in
            // place no group is saved.
            if (detailItems.isNotEmpty() && (detailItems[0].data is PluSkuWrapper)) {
                (detailItems[0].data as? PluSkuWrapper)?.sku?.group?.let {
                    put(BUNDLE_KEY_DETAIL_GROUP, it)
                }
            }
        }
    }

    override fun handleBackPress() {
        // A real detail list is closed back to the overview; with no details, or only the restore
        // placeholder, the screen exits.
        if (detailItems.isNotEmpty() && detailItems[0].data !is SkuGroup) {
            detailItems.clear()
            view?.hideDetails()
        } else {
            view?.exit()
        }
    }

    override val overviewItemCount: Int get() = overviewItems.size

    /**
     * Out-of-range positions report ordinal 0.
     */
    override fun getOverviewItemType(position: Int): Int = getItemSafe(overviewItems, position)?.itemType?.ordinal
        ?: 0

    override fun onBindOverviewItem(position: Int, itemView: PluContract.PluItemView<*>) {
        getItemSafe(overviewItems, position)?.let {
            when {
                itemView is PluContract.OverviewText && it.data is PluOverviewText -> itemView.bind(it.data)
                itemView is PluContract.SkuView && it.data is PluSkuWrapper -> itemView.bind(it.data)
            }
        }
    }

    override fun onClickOverviewItem(position: Int) {
        var targetPosition = position
        var targetItem = getItemSafe(overviewItems, targetPosition)
        // A description row sits right after its group's last SKU, so a tap on it acts on that
        // SKU.
        if (targetItem?.itemType == TEXT_DESC) {
            targetPosition = position - 1
            targetItem = getItemSafe(overviewItems, targetPosition)
        }
        if (targetItem != null && targetItem.itemType == PluOverviewItemType.SKU && targetItem.data is PluSkuWrapper) {
            // Count back to the group's subtitle to get the index within the group
            var pos = 1
            // Example: in the DIY group the subtitle is at 1 and STANDARD at 3; starting from 3,
            // pos reaches 2 at the subtitle, giving group index 1. The loop relies on each SKU row
            // having a subtitle somewhere above it.
            while (overviewItems[targetPosition - pos].itemType != TEXT_SUBTITLE) {
                pos++
            }

            // The index matches the detail list because updateDetailItems copies the group's SKUs
            // in overview order.
            updateDetailItems((targetItem.data as PluSkuWrapper).sku.group, pos - 1)
        }
    }

    override val detailItemCount: Int get() = detailItems.size

    override fun onBindDetailItem(position: Int, itemView: PluContract.SkuView) {
        val targetItem = getItemSafe(detailItems, position)
        if (targetItem?.data is PluSkuWrapper) {
            itemView.bind(targetItem.data)
        }
    }

    override fun onClickStartForItem(position: Int) {
        (getItemSafe(detailItems, position)?.data as? PluSkuWrapper)?.let {
            view?.completeWithSku(it.sku.prodId)
            val pluSkuSelection = mapOf(SegmentProperties.PLU_SKU_CUSTOM_PROPERTY to it.sku.trackName)
            SegmentEvent.SKU_START_PLU.trackWithData(pluSkuSelection)
            // Recommended SKUs send an extra Segment event and use the recommend variant of the
            // Kochava event.
            if (it.isRecommended) {
                KochavaEventSku.START.trackRecommend(it.sku.trackName)
                SegmentEvent.SKU_RECOMMENDED_START.trackWithData(pluSkuSelection + mapOf(SegmentProperties.PLU_IS_RECOMMENDED to "yes"))
            } else {
                KochavaEventSku.START.track(it.sku.trackName)
            }
        }
    }

    override fun onFetchStarted() {
        view?.showSpinner()
    }

    override fun onFetchFinished() {
        val skuInfo = priceManager.getSkuInfo()
        if (recommendedSkuId > 0) {
            skuInfo.firstOrNull { it.sku.prodId == recommendedSkuId }?.isRecommended = true
        }

        overviewItems.apply {
            clear()

            add(PluItemWrapper(TEXT_HEADLINE, PluOverviewText(textRes = if (isFrench()) R.string.sku_headline_2 else R.string.sku_headline_3)))

            add(PluItemWrapper(TEXT_SUBTITLE, PluOverviewText(SkuGroup.DIY.desc, SkuGroup.DIY.primaryColorRes)))
            // skuInfo is indexed by SKU ordinals, so the manager's list must follow the SKU enum
            // order and cover each SKU used here.
            add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.FREE.ordinal]))
            add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.STANDARD.ordinal]))
            add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.PREMIER.ordinal]))
            add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.SELF_EMPLOYED.ordinal]))
            add(PluItemWrapper(TEXT_DESC, PluOverviewText(R.string.sku_desc_diy)))

            add(PluItemWrapper(TEXT_SUBTITLE, PluOverviewText(SkuGroup.ASSIST_REVIEW.desc, SkuGroup.ASSIST_REVIEW.primaryColorRes)))
            add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.ASSIST_REVIEW.ordinal]))
            add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.ASSIST_REVIEW_SELF_EMPLOYED.ordinal]))
            add(PluItemWrapper(TEXT_DESC, PluOverviewText(R.string.sku_desc_ar)))

            // The full-service group is left out in French and when por equals QuebecAbbr.
            if (!isFrench() && appDataModel.por != QuebecAbbr) {
                add(PluItemWrapper(TEXT_SUBTITLE, PluOverviewText(SkuGroup.FULL_SERVICE.desc, SkuGroup.FULL_SERVICE.primaryColorRes)))
                add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.FULL_SERVICE.ordinal]))
                add(PluItemWrapper(PluOverviewItemType.SKU, skuInfo[SKU.FULL_SERVICE_SELF_EMPLOYED.ordinal]))
                add(PluItemWrapper(TEXT_DESC, PluOverviewText(R.string.sku_desc_fs)))
            }

            // A trailing row with no data, which neither bind branch matches.
            add(PluItemWrapper(BUFFER, null))
        }

        view?.refreshOverviewList()

        // Replaces the restore placeholder with the group's SKUs; -1 opens the details without
        // sending an expansion event.
        if (detailItems.isNotEmpty() && (detailItems[0].data is SkuGroup)) {
            (detailItems[0].data as? SkuGroup)?.let {
                updateDetailItems(it, -1)
            }
        }

        view?.hideSpinner()

        // Scrolls to the first recommended SKU row, if there is one.
        overviewItems.indexOfFirst { it.itemType == PluOverviewItemType.SKU && (it.data as? PluSkuWrapper)?.isRecommended ?: false }.let {
            if (it >= 0) {
                view?.scrollTo(it)
            }
        }
    }

    private fun getItemSafe(targetArray: ArrayList<PluItemWrapper>, position: Int) = targetArray.run {
        // Returns null for any index outside the list, including any index on an empty list.
        if (position in 0..(size - 1)) {
            this[position]
        } else {
            null
        }
    }

    /**
     * Copies the group's SKU rows from overviewItems, so it finds nothing before the first fetch
     * has built that list.
     */
    fun updateDetailItems(group: SkuGroup, initPosition: Int) {
        detailItems.run {
            clear()
            addAll(overviewItems.filter { (it.data as? PluSkuWrapper)?.sku?.group == group })
        }

        if (detailItems.isEmpty()) {
            view?.hideDetails()
        } else {
            view?.showDetails(group, initPosition)
            // Expansion events fire only for an index inside the detail list, so the -1 used after
            // a restore sends none.
            if (initPosition in 0..(detailItems.size - 1)) {
                (detailItems[initPosition].data as? PluSkuWrapper)?.let {
                    val pluSkuExpansion = mapOf(SegmentProperties.PLU_SKU_CUSTOM_PROPERTY to it.sku.trackName)
                    SegmentEvent.SKU_EXPANDAD_PLU.trackWithData(pluSkuExpansion)
                    if (it.isRecommended) {
                        KochavaEventSku.EXPAND.trackRecommend(it.sku.trackName)
                        SegmentEvent.SKU_RECC_EXPANDED_PLU.trackWithData(pluSkuExpansion)
                    } else {
                        KochavaEventSku.EXPAND.track(it.sku.trackName)
                    }
                }
            }
        }
    }
}
