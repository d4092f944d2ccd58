/*
 * Serves as the base for player fragments hosted in AppShell widgets. Before attaching, it builds
 * a widget-scoped AppSandbox from the shell's sandbox and wraps that sandbox's context delegate
 * with the widget info. The remaining lifecycle overrides only add a Timber log line around the
 * super call. Subclasses supply the flow name and a non-null PlayerViewModel, and the tracking
 * context defaults to an empty map.
 */
package com.intuit.intuitappshelllib.player

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ScrollView

import com.intuit.appshellwidgetinterface.player.BasePlayerFragment
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate
import com.intuit.player.android.lifecycle.PlayerViewModel

import timber.log.Timber

/**
 * Base fragment for player fragments in AppShell widgets.
 */
abstract class AppShellBasePlayerFragment : BasePlayerFragment() {

    companion object {
        private const val TAG = "ShellBasePlayerFragment"
    }

    /**
     * Empty tracking context by default.
     */
    override fun getTrackingContext(): Map<String, Any> {
        // A new mutable map is returned on each call, so entries a caller adds do not carry over
        // to later calls.
        return mutableMapOf()
    }

    override fun onAttach(hostContext: Context) {

        Timber.tag(TAG).i(" ShellBasePlayerFragment onAttach")
        // Each attach builds a fresh AppSandbox around the shell's sandbox and marks its source as
        // WIDGET, replacing any sandbox kept from an earlier attach.
        val appSandbox = AppShell.getInstance().getAppSandbox()
        sandbox = AppSandbox(appSandbox)
        sandbox?.source = SandboxSource.WIDGET
        // Wrap the context delegate unless it is already a BaseViewContextDelegate.
        if (sandbox?.contextDelegate != null && sandbox!!.contextDelegate !is BaseViewContextDelegate) {
            val baseViewContextDelegate = sandbox!!.contextDelegate
            // mWidgetInfo is read before super.onAttach runs, so the wrapper receives whatever
            // value it holds at that point.
            val wrappedContextDelegate = BaseViewContextDelegate(baseViewContextDelegate, mWidgetInfo)
            sandbox!!.contextDelegate = wrappedContextDelegate
        }
        // super.onAttach runs last, so the sandbox is already set up and wrapped when the base
        // class's attach logic runs.
        super.onAttach(hostContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).i(" ShellBasePlayerFragment onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ScrollView {
        Timber.tag(TAG).i(" ShellBasePlayerFragment onCreateView")
        // Whatever super returns is passed through unchanged.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Provide the flow name for the specific fragment
     *
     * @return the flow name.
     */
    abstract override fun getFlow(): String

    /**
     * Subclasses must provide a non-null PlayerViewModel.
     */
    abstract override fun getPlayerViewModel(): PlayerViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).i(" ShellBasePlayerFragment onActivityCreated")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).i(" ShellBasePlayerFragment onDetach")
    }

    /**
     * Only logs the call and does not invoke a super implementation.
     */
    override fun onDetachFragment() {
        Timber.tag(TAG).i("ShellBasePlayerFragment onDetachFragment")
    }
}
