/*
 * Lists the purchasable product tiers, each bundling a numeric id, a marketing key, its SkuGroup,
 * a tracking label and resource ids for the title, description, feature list and price. The price
 * resource is private, so callers can only reach it through createSkuWrapper. That method resolves
 * the price against a Context and pairs it with the constant in a PluSkuWrapper.
 */
package ca.selviza.turbotaxuniversal.appshell.utils

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.models.PluSkuWrapper

enum class SKU(
        val prodId: Int,
        val prodIdMarketing: String,
        val group: SkuGroup,
        val trackName: String,
        @StringRes val titleResId: Int,
        @StringRes val descResId: Int,
        @ArrayRes val featuresResId: Int,
        @StringRes private val priceResId: Int
) {
    /**
     * prodId values are not contiguous: no constant uses 5 or 6. ASSIST_REVIEW has ordinal 4 but
     * prodId 7, so mapping ids back to constants must match on prodId and not on ordinal.
     */
    FREE(1, "free", SkuGroup.DIY, "Free", R.string.free, R.string.free_desc, R.array.sku_features_free, R.string.free_price),
    STANDARD(2, "standard", SkuGroup.DIY, "Stnd", R.string.standard, R.string.standard_desc, R.array.sku_features_standard, R.string.standard_price),
    PREMIER(3, "premier", SkuGroup.DIY, "Prem", R.string.premier, R.string.premier_desc, R.array.sku_features_premier, R.string.premier_price),
    SELF_EMPLOYED(4, "se", SkuGroup.DIY, "SE", R.string.self_employed, R.string.self_employed_desc, R.array.sku_features_se, R.string.self_employed_price),
    ASSIST_REVIEW(7, "diwm", SkuGroup.ASSIST_REVIEW, "AR", R.string.assist_review, R.string.assist_review_desc, R.array.sku_features_ar, R.string.assist_review_price),
    ASSIST_REVIEW_SELF_EMPLOYED(8, "diwmse", SkuGroup.ASSIST_REVIEW, "ARSE", R.string.assist_review_se, R.string.assist_review_se_desc, R.array.sku_features_ar_se, R.string.assist_review_se_price),
    FULL_SERVICE(9, "difm", SkuGroup.FULL_SERVICE, "FS", R.string.full_service, R.string.full_service_desc, R.array.sku_features_fs, R.string.full_service_price),
    FULL_SERVICE_SELF_EMPLOYED(10, "difmse", SkuGroup.FULL_SERVICE, "FSSE", R.string.full_service_se, R.string.full_service_se_desc, R.array.sku_features_fs_se, R.string.full_service_se_price)
    ;

    /**
     * The price string is looked up at call time, so it follows the resources and configuration of
     * the Context passed in.
     */
    fun createSkuWrapper(context: Context): PluSkuWrapper {
        val price = context.getString(priceResId)
        return PluSkuWrapper(this, price)
    }
}
