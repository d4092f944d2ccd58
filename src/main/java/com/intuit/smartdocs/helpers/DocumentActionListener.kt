/*
 * Callback that receives a DocumentAction together with the document Source it applies to.
 */
package com.intuit.smartdocs.helpers

import com.intuit.fdp.android.documentservice.model.essearchresponse.Source

interface DocumentActionListener {
    fun onAction(action: DocumentAction, source: Source)
}
