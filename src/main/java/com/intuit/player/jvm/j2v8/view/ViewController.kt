/*
 * Adapts a V8 view controller to the core ViewController interface. Hooks and the current view are
 * wrapped afresh from JavaScript properties on every read, and view switches are forwarded as
 * locked JavaScript calls.
 */
package com.intuit.player.jvm.j2v8.view

import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.j2v8.extensions.getThreadSafeObject
import com.intuit.player.jvm.j2v8.extensions.lock

class ViewController(private val viewController: V8Object) : com.intuit.player.jvm.core.view.ViewController {
  override val hooks: com.intuit.player.jvm.core.view.ViewController.Hooks
    get() = ViewControllerHooks(viewController.getThreadSafeObject("hooks"))

  override val currentView: com.intuit.player.jvm.core.view.View
    get() = View(viewController.getThreadSafeObject("currentView"))

  override fun onView(viewId: String) {
    // The view id passes unchanged to the JavaScript onView.
    viewController.lock { executeJSFunction("onView", viewId) }
  }
}
