/*
 * Exposes the view controller's "view" hook, turning each JavaScript view value into a Kotlin
 * View.
 */
package com.intuit.player.jvm.j2v8.view

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.bridge.SyncableHook
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject

class ViewControllerHooks(private val controller: V8Object) : com.intuit.player.jvm.core.view.ViewController.Hooks {
  override val view: SyncableHook<View>
    get() = com.intuit.player.jvm.j2v8.host.SyncableHook(controller.getThreadSafeObject("view"), transform = {
      View::class.java.getConstructor(V8Object::class.java).newInstance(it)
    })
}
