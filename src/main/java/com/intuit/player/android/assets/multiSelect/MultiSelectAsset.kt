/*
 * Choice asset base that the multi-select view extends without adding members.
 */
package com.intuit.player.android.assets.multiSelect

import com.intuit.player.android.AssetContext
import com.intuit.player.android.assets.choice.ChoiceAsset

abstract class MultiSelectAsset internal constructor(assetContext: AssetContext) : ChoiceAsset(assetContext)
