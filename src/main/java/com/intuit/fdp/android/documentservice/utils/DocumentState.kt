/*
 * Holds a read-only snapshot of one document operation: its type, name, status, progress, error
 * and document id, plus the common attributes before and after an edit.
 */
package com.intuit.fdp.android.documentservice.utils

import com.intuit.fdp.android.documentservice.model.essearchresponse.CommonAttributes

open class DocumentState(val documentStateType:DocumentStateType,
                                  val name: String, val documentApiStatus:DocumentApiStatus,
                                  val progressPercent:Int?=0,
                                  val error: String?=null, val docId: String?=null,
                                  val editPreviousCommonAttributes: CommonAttributes? = null,
                                  val editNewCommonAttributes: CommonAttributes? = null)
