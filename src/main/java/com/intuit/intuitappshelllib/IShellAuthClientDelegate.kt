/*
 * Declares how the host supplies auth headers, asynchronously through a completion callback.
 */
package com.intuit.intuitappshelllib

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

interface IShellAuthClientDelegate {
    fun getApplicationAuthHeaders(authDelegateCompletionCallback: ICompletionCallback<Map<String, String>>)
}
