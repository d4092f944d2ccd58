/*
 * Fragment counterpart of the base activity. In onAttach, before calling the parent, it installs a
 * per-fragment AppSandbox built from the shell's app sandbox, marks it as a widget source, and
 * wraps a non-null context delegate together with the widget info. Setup happens at attach time,
 * so the sandbox exists before onCreate and onCreateView run. The other lifecycle overrides log
 * the callback name through Timber and, except onDetachFragment, defer to the parent.
 */
package com.intuit.intuitappshelllib.BaseView

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.appshellwidgetinterface.widget.BaseNativeFragment
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate
import timber.log.Timber

open class AppShellBaseFragment : BaseNativeFragment() {
    private val TAG = "AppShellBaseFragment"
    /**
     * Returns a newly allocated empty map on each call, so this base supplies no tracking fields.
     */
    override fun getTrackingContext(): MutableMap<String, Any> {
        return HashMap()
    }

    override fun onAttach(context: Context) {
        Timber.tag(TAG).i(" AppShellBaseFragment onAttach")
        val appShellInstance = AppShell.getInstance()
        // Each attach builds a new AppSandbox, so a fragment that is attached again gets a fresh
        // one.
        this.sandbox = AppSandbox(appShellInstance.appSandbox)
        this.sandbox?.setSource(SandboxSource.WIDGET)
        this.sandbox?.apply {
            // The delegate is wrapped only when it is non-null and not already a
            // BaseViewContextDelegate, which keeps wrappers from nesting.
            if(this.getContextDelegate() != null && this.getContextDelegate() !is BaseViewContextDelegate){
                this.setContextDelegate(BaseViewContextDelegate(this.getContextDelegate(), mWidgetInfo))
            }
        }
        // The parent's onAttach runs only after the sandbox is ready.
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).i(" AppShellBaseFragment onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(TAG).i(" AppShellBaseFragment onCreateView")
        // Returns whatever view the parent produces; this class adds no layout of its own.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).i(" AppShellBaseFragment onActivityCreated")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).i(" AppShellBaseFragment onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).i(" AppShellBaseFragment onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).i(" AppShellBaseFragment onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).i(" AppShellBaseFragment onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).i(" AppShellBaseFragment onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).i(" AppShellBaseFragment onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).i(" AppShellBaseFragment onDetach")
    }

    override fun onDetachFragment() {
        // Only logs; the parent's onDetachFragment is not invoked from here.
        Timber.tag(TAG).i(" AppShellBaseFragment onDetachFragment")
    }
}
