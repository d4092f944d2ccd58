/*
 * Base activity for native widgets. Before the parent's onCreate runs, it gives the screen its own
 * AppSandbox built from the shell singleton's app sandbox, marks it as a widget source, and wraps
 * its context delegate with the widget info. Most other lifecycle overrides only log through
 * Timber under a fixed tag and delegate to the parent. setState forwards straight to the inherited
 * state holder.
 */
package com.intuit.intuitappshelllib.BaseView

import android.os.Bundle
import com.intuit.appshellwidgetinterface.Enum.ActivityState
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.appshellwidgetinterface.widget.BaseNativeActivity
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate
import timber.log.Timber

open class AppShellBaseActivity : BaseNativeActivity (){
    private val TAG = "AppShellBaseActivity"

    /**
     * Returns a new empty map on each call, so this base adds no tracking fields. Subclasses can
     * override it to supply some.
     */
    override fun getTrackingContext(): MutableMap<String, Any> {
        return HashMap()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.tag(TAG).i(" AppShellBaseActivity onCreate")
        val appShellInstance = AppShell.getInstance()
        // A new AppSandbox wraps the shell's app sandbox for each activity instance. The source
        // and delegate below are set on that new object.
        this.sandbox = AppSandbox(appShellInstance.appSandbox)
        this.sandbox?.setSource(SandboxSource.WIDGET)
        this.sandbox?.apply {
            // The !is check keeps an existing BaseViewContextDelegate from being wrapped a second
            // time. A null delegate is left unset.
            if(this.getContextDelegate() != null && this.getContextDelegate() !is BaseViewContextDelegate){
                this.setContextDelegate(BaseViewContextDelegate(this.getContextDelegate(), mWidgetInfo))
            }
        }
        // The parent's onCreate is called last, so the sandbox is already configured when it runs.
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).i("AppShellBaseActivity onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).i(" AppShellBaseActivity onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).i(" AppShellBaseActivity onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).i(" AppShellBaseActivity onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).i(" AppShellBaseActivity onDestroy")
    }

    override fun onRestart() {
        super.onRestart()
        Timber.tag(TAG).i(" AppShellBaseActivity onRestart")
    }

    /**
     * Logs before delegating, so the entry is written even if the parent's teardown throws.
     */
    override fun onDestroyActivity() {
        Timber.tag(TAG).i(" AppShellBaseActivity activityOnDestroy")
        super.onDestroyActivity()
    }

    /**
     * Hands the state to the inherited activityState holder without logging.
     */
    override fun setState(state: ActivityState.State) {
        activityState.setState(state)
    }
}
