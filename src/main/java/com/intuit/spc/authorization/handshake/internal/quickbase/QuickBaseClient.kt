package com.intuit.spc.authorization.handshake.internal.quickbase

import com.intuit.spc.authorization.util.XmlUtil.attribute
import com.intuit.spc.authorization.util.XmlUtil.document
import com.intuit.spc.authorization.util.XmlUtil.element
import com.intuit.spc.authorization.util.XmlUtil.get
import com.intuit.spc.authorization.util.XmlUtil.text
import com.intuit.spc.authorization.util.XmlUtil.toXmlDocument
import com.intuit.spc.authorization.util.XmlUtil.toXmlString

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * A small internal QuickBase client for adding records.
 *
 * This client needs to be initialized with a QuickBase Application Token
 * for interacting with QuickBase to prevent errors.
 *
 * @property appToken QuickBase Application Token
 * for sending the API requests to QuickBase.
 *
 * @property ticket QuickBase ticket sent with each request
 * for authentication to QuickBase.
 */
class QuickBaseClient(val appToken: String, val ticket: String) {
    /** Base URL of the reports service (from the configuration). */
    var baseUrl: String? = null

    /**
     * One client is kept per instance, so its connection pool is reused across requests.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .build()

    /**
     * Adds a QuickBase record to the QuickBase table
     *
     * @param tableId QuickBase table ID to add record
     *
     * @param record a record to be added
     *
     * @return ID of the created record
     */
    fun addRecord(tableId: String, record: QuickBaseRecord): Int {
        // Build request document.
        val requestDocument = authenticatedRequestDocument {
            // Each record field becomes a <field fid="..."> element. File fields also carry a
            // filename attribute, so the upload keeps its name.
            for (field in record.fields) {
                element("field", field.value) {
                    attribute("fid", field.id)
                    if (field is QuickBaseFileField) { attribute("filename", field.filename) }
                }
            }
        }

        // Send request and get response document.
        val responseDocument = sendQuickBasePostRequest(
            endPoint = "/db/$tableId",
            quickBaseAction = "API_AddRecord",
            document = requestDocument
        )

        // Return record ID.
        val recordIdString = responseDocument["rid"]?.text ?: throw QuickBaseError()
        // A non-numeric rid throws NumberFormatException here. A missing rid has already thrown
        // QuickBaseError.
        return recordIdString.toInt()
    }


    //Private methods

    private fun authenticatedRequestDocument(body: (Element.() -> Unit)? = null) = document {
        // Every request is wrapped in qdbapi together with the app token and ticket, so the action
        // body is appended after the credentials.
        element("qdbapi") {
            element("apptoken", appToken)
            element("ticket", ticket)
            // This asks QuickBase to express times in UTC milliseconds.
            element("msInUTC", "1") // => true
            body?.invoke(this)
        }
    }

    /**
     * The action name goes in the QUICKBASE-ACTION header, and the table ID goes in the path.
     */
    private fun sendQuickBasePostRequest(endPoint: String, quickBaseAction: String, document: Document): Document {
        // Build request.
        val request = Request.Builder()
            .url("${baseUrl?.trimEnd('/')}${endPoint}")
            .method(
                "POST",
                document.toXmlString().toByteArray().toRequestBody(
                    "application/xml".toMediaTypeOrNull()
                )
            )
            .addHeader("QUICKBASE-ACTION", quickBaseAction)
            .build()

        // Send request.
        val response = okHttpClient.newCall(request).execute()

        // Parse response XML document.
        val responseDocument = response.body!!.bytes().toXmlDocument() ?: throw QuickBaseError(
            -1,
            "",
            "Failed to parse response content to XML document"
        )
        // A missing errcode counts as success (0). A non-numeric errcode makes toInt throw
        // NumberFormatException instead of QuickBaseError.
        val errorCode = responseDocument["errcode"]?.text?.toInt() ?: 0
        val errorText = responseDocument["errtext"]?.text ?: ""
        val errorDetail = responseDocument["errdetail"]?.text ?: ""
        // This check runs before the response is returned, so callers only ever get documents
        // whose errcode is zero or absent.
        if (errorCode != 0) throw QuickBaseError(errorCode, errorText, errorDetail)
        return responseDocument
    }
}
