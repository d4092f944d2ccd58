package com.intuit.mobilelib.imagecapture.common.views

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservableViewMvc<ListenerType> : BaseViewMvc(), ObservableViewMvc<ListenerType> {
    private val mListeners = Collections.newSetFromMap<ListenerType>(ConcurrentHashMap<ListenerType, Boolean>(1))

    protected val listeners: Set<ListenerType>
        get() = Collections.unmodifiableSet(mListeners)

    override fun registerListener(listener: ListenerType) {
        mListeners.add(listener)
    }

    override fun unregisterListener(listener: ListenerType) {
        mListeners.remove(listener)
    }
}
