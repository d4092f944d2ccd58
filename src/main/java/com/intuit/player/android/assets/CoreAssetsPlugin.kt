/*
 * Connects one player plugin to two sides. On the script side it runs a bundled JavaScript source
 * inside the V8 runtime and keeps the plugin object that the source builds. On the Android side it
 * maps asset type strings to view constructors and applies a default theme. The two apply
 * overloads are called separately, and instance is set only once the runtime overload has run.
 */
package com.intuit.player.android.assets

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object
import com.intuit.player.android.AndroidPlayer
import com.intuit.player.android.AndroidPlayerPlugin
import com.intuit.player.android.assets.action.Action
import com.intuit.player.android.assets.choice.Choice
import com.intuit.player.android.assets.collection.Collection
import com.intuit.player.android.assets.composite.Composite
import com.intuit.player.android.assets.image.Image
import com.intuit.player.android.assets.image.ImageLoaderPlugin
import com.intuit.player.android.assets.info.Info
import com.intuit.player.android.assets.input.Input
import com.intuit.player.android.assets.list.ListAsset
import com.intuit.player.android.assets.multiSelect.MultiSelect
import com.intuit.player.android.assets.questionAnswer.QuestionAnswer
import com.intuit.player.android.assets.text.Text
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.j2v8.plugins.V8PlayerPluginWrapper

class CoreAssetsPlugin : AndroidPlayerPlugin, V8PlayerPluginWrapper {

    /**
     * Set only by apply(runtime); reading it before then throws, because it is lateinit.
     */
    override lateinit var instance: V8Object

    override fun apply(runtime: V8) {
        runtime.lock {
            // The script must run first so that the constructor evaluated on the next line exists
            // in the runtime.
            executeVoidScript(readSource())
            instance = executeObjectScript("(new CGPlayerPlugin())")
        }
    }

    override fun apply(androidPlayer: AndroidPlayer) {
        ImageLoaderPlugin.apply(androidPlayer)

        androidPlayer.registerAsset("action") { Action(it) }
        androidPlayer.registerAsset("text") { Text(it) }
        androidPlayer.registerAsset("image") { Image(it) }
        androidPlayer.registerAsset("collection") { Collection(it) }
        androidPlayer.registerAsset("choice") { Choice(it) }
        androidPlayer.registerAsset("questionAnswer") { QuestionAnswer(it) }
        androidPlayer.registerAsset("info") { Info(it) }
        androidPlayer.registerAsset("list") { ListAsset(it) }
        androidPlayer.registerAsset("composite") { Composite(it) }
        androidPlayer.registerAsset("multiSelect") { MultiSelect(it) }
        androidPlayer.registerAsset("input") { Input(it) }
        // The exclusiveChoice type reuses the Choice view, so it renders the same way as choice.
        androidPlayer.registerAsset("exclusiveChoice") { Choice(it) }

        androidPlayer.applyTheme(R.style.ActionProps_Default)
    }

    private fun readSource(): String {
        // The resource is looked up on the class loader's classpath and decoded as UTF-8.
        return javaClass.classLoader!!.getResource("cg-player-plugin.js").readBytes().decodeToString()
    }
}
