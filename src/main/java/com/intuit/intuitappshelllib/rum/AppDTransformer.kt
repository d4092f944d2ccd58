/*
 * Turns a batch of queued items into the HTTP body for the events endpoint. transform returns null
 * for a null batch. Otherwise it calls formatPostBody to serialize each item's payload into one
 * JSON array, then wraps that body and the given headers in a new result.
 */
package com.intuit.intuitappshelllib.rum

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.intuit.utilities.components.reliabletransmission.BaseHTTPTransformer
import com.intuit.utilities.components.reliabletransmission.HTTPTransformResult
import com.intuit.utilities.components.reliabletransmission.Item
import java.nio.charset.Charset
import timber.log.Timber

class AppDTransformer : BaseHTTPTransformer() {

    private val gson: Gson = Gson()

    @Throws(Exception::class)
    override fun formatPostBody(objects: List<Any?>?): ByteArray? {
        try {
            val transformedObjectsArray = JsonArray()
            // A null list is not an error here and produces the bytes of an empty JSON array, [].
            objects?.let {
                for (i in objects.indices) {
                    // Each element must be an Item. Any other type throws ClassCastException,
                    // which is logged and rethrown below.
                    val currentObject: Item = objects[i] as Item
                    transformedObjectsArray.add(gson.toJsonTree(currentObject.`object`))
                }
            }
            // The array is serialized twice, once for this log line and once for the returned
            // UTF-8 bytes.
            Timber.tag("ReliableTransmission").i(" formatPostBody : %s", gson.toJson(transformedObjectsArray))
            return gson.toJson(transformedObjectsArray).toByteArray(Charset.forName("utf-8"))
        } catch (e: Exception) {
            Timber.tag("ReliableTransmission")
                .e(" AppDynamicsTransformer formatPostBody Exception: %s", e.fillInStackTrace().toString())
            throw e
        }
    }

    /**
     * queryParams is accepted but never read here. Only the headers and the body go into the
     * result.
     */
    @Throws(Exception::class)
    override fun transform(
        headers: Map<String, String>,
        queryParams: Map<String, String>,
        objects: List<Any?>?
    ): HTTPTransformResult? {
        try {
            if (objects == null) {
                Timber.tag("ReliableTransmission").d("Objects list to transform cannot be null")
                return null
            }
            val body = formatPostBody(objects)
            // transformResult comes from the base class; each call starts a new one.
            transformResult = HTTPTransformResult()
            transformResult.headers.putAll(headers)
            transformResult.body = body
        } catch (e: Exception) {
            throw e
        }

        return transformResult
    }
}
