/*
 * Adds an optional fields slot to the info asset; the getter has no backing field, so expand runs
 * on every read.
 */
package com.intuit.player.android.assets.questionAnswer

import com.intuit.player.android.AssetContext
import com.intuit.player.android.asset.RenderableAsset
import com.intuit.player.android.assets.info.InfoAsset

abstract class QuestionAnswerAsset internal constructor(assetContext: AssetContext) : InfoAsset(assetContext) {
    val fields: RenderableAsset?
        get() = expand("fields")
}
