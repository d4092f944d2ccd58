package com.intuit.player.android.assets.image

import com.bumptech.glide.Glide
import com.intuit.player.android.AndroidPlayer
import com.intuit.player.android.AndroidPlayerPlugin

/** Loads the images of image assets with Glide. */
object ImageLoaderPlugin : AndroidPlayerPlugin {
    override fun apply(androidPlayer: AndroidPlayer) {
        // Glide.with(view) ties the load to the lifecycle of the view's host, so it is dropped
        // when that ends.
        androidPlayer.imageLoader = { view, url -> Glide.with(view).load(url).into(view) }
    }
}
