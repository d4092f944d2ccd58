/*
 * Sorts SKU tiers into three service levels, each giving colour resources for its accent and
 * background plus a subtitle string; each SKU constant references exactly one group.
 */
package ca.selviza.turbotaxuniversal.appshell.utils

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import ca.selviza.tto.mobile.R

enum class SkuGroup(
        @ColorRes val primaryColorRes: Int,
        @ColorRes val bgColorRes: Int,
        @StringRes val desc: Int) {
    DIY(R.color.sku_diy_color, R.color.sku_diy_bg_color, R.string.sku_subtitle_diy),
    ASSIST_REVIEW(R.color.sku_ar_color, R.color.sku_ar_bg_color,  R.string.sku_subtitle_ar),
    FULL_SERVICE(R.color.sku_fs_color, R.color.sku_fs_bg_color,  R.string.sku_subtitle_fs),
}
