/*
 * Base for view classes that find child views, the context and string resources through rootView.
 */
package com.intuit.mobilelib.imagecapture.common.views

import android.content.Context
import android.view.View

abstract class BaseViewMvc : ViewMvc {
    /**
     * Must be assigned before any helper below is called, or access throws.
     */
    override lateinit var rootView: View

    protected fun <T : View> findViewById(id: Int): T {
        return rootView.findViewById(id)
    }

    protected fun getContext(): Context {
        return rootView.context
    }

    protected fun getString(id: Int): String {
        return getContext().getString(id)
    }
}
