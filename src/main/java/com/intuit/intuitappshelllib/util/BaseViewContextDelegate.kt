/*
 * Wraps another IContextDelegate and forwards every host, server, realm, user and
 * additional-context request to it, but answers widget info from its own stored value, so one
 * shared context can carry a different WidgetInfo in each wrapper.
 */
package com.intuit.intuitappshelllib.util

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate

/**
 * This class is extension of the IContextDelegate, where we set the WidgetInfo
 */
class BaseViewContextDelegate(private var mIContextDelegate: IContextDelegate,
                              private var mWidgetInfo: IContextDelegate.WidgetInfo?) : IContextDelegate {

    override fun getHostAppInfo(): IContextDelegate.HostAppInfo? {
        return mIContextDelegate.hostAppInfo
    }

    override fun getServerInfo(): IContextDelegate.ServerInfo? {
        return mIContextDelegate.serverInfo
    }

    override fun getRealmInfo(): IContextDelegate.RealmInfo? {
        return mIContextDelegate.realmInfo
    }

    override fun getRealmInfoAsync(callback: ICompletionCallback<IContextDelegate.RealmInfo?>) {
        // Async calls pass the caller's callback straight through, so when and on which thread it
        // fires is up to the wrapped delegate.
        mIContextDelegate.getRealmInfoAsync(callback)
    }

    override fun getAdditionalContextInfo(callback: ICompletionCallback<Map<String?, Any?>?>) {
        mIContextDelegate.getAdditionalContextInfo(callback)
    }

    override fun getUserInfo(): IContextDelegate.UserInfo? {
        return mIContextDelegate.userInfo
    }

    override fun getUserInfoAsync(callback: ICompletionCallback<Any?>) {
        mIContextDelegate.getUserInfoAsync(callback)
    }

    override fun getWidgetInfo(): IContextDelegate.WidgetInfo? {
        // The wrapped delegate's own widget info is ignored, and a null stored here is returned as
        // is.
        return mWidgetInfo
    }
}
