/*
 * Keeps the marketing prices of a fixed set of SKUs in a shared PricingStore and tells registered
 * watchers when a reload starts and ends. reset is the entry point: when the default locale
 * differs from the last one loaded, it marks a fetch as running, refills the store with default
 * wrappers, and has fetchPricingData post a GraphQL-style query on the IO dispatcher. A successful
 * reply is parsed into MarketingProduct entries, whose prices are written into the matching
 * wrappers under the store's lock. The finish notice is then posted on the main dispatcher, and
 * that clears the running flag so the next reset can proceed.
 */
package ca.selviza.turbotaxuniversal.utils

import android.content.Context
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.models.MarketingProduct
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private const val TAG = "PricingManager"

/**
 * Fetches the marketing prices for the app's SKUs and notifies the registered [PriceWatcher]s
 */
class PricingManager : KoinComponent {

    /**
     * callTimeout bounds the whole call, so a server that stalls ends up in the catch below after
     * 30 seconds and the finish notice still goes out.
     */
    private val httpClient = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()
    private val gson = Gson()
    private val watchers = ArrayList<PriceWatcher>()
    /**
     * Set only by reset and cleared only in notifyListenerFinished; while it is true, reset
     * returns at once.
     */
    private var isFetching = false
    /**
     * Null until the first reset, and Locale.getDefault() never equals null, so the first reset
     * always fetches.
     */
    private var currentLocale: Locale? = null
    private val store by inject<PricingStore>()


    fun addListener(watcher: PriceWatcher) {
        watchers.add(watcher)
    }

    fun removeListener(watcher: PriceWatcher?) {
        watchers.remove(watcher)
    }

    private fun notifyListenerFinished() {
        watchers.forEach { it.onFetchFinished() }
        isFetching = false
    }

    private fun notifyListenerStarted() {
        watchers.forEach { it.onFetchStarted() }
    }

    /** Reloads the prices when the default locale has changed; does nothing while a fetch is in progress */
    fun reset() {
        if (isFetching) return
        // With an unchanged locale nothing is reloaded, but watchers still receive
        // onFetchFinished, so every reset call that is not skipped ends with a finish notice.
        if (Locale.getDefault() == currentLocale) {
            notifyListenerFinished()
        } else {
            isFetching = true
            currentLocale = Locale.getDefault()
            notifyListenerStarted()
            // Defaults are stored before the request so that wrappers from an earlier locale are
            // dropped and getSkuInfo has entries to return while the network call runs.
            setDefaultSKUs()
            fetchPricingData()
        }
    }

    private fun setDefaultSKUs() {
        val context: Context by inject()
        // Clearing and refilling happen in one lock hold, so other users of doWithSkuWrappers see
        // either the old list or all eight new wrappers, never a partial list.
        store.doWithSkuWrappers {
            it.clear()
            it.add(SKU.FREE.createSkuWrapper(context))
            it.add(SKU.STANDARD.createSkuWrapper(context))
            it.add(SKU.PREMIER.createSkuWrapper(context))
            it.add(SKU.SELF_EMPLOYED.createSkuWrapper(context))
            it.add(SKU.ASSIST_REVIEW.createSkuWrapper(context))
            it.add(SKU.ASSIST_REVIEW_SELF_EMPLOYED.createSkuWrapper(context))
            it.add(SKU.FULL_SERVICE.createSkuWrapper(context))
            it.add(SKU.FULL_SERVICE_SELF_EMPLOYED.createSkuWrapper(context))
        }
    }

    fun fetchPricingData() {
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            val requestBody = JSONObject()
            // A priority code of a"b is escaped to a\"b, giving {Products {products(priorityCodes:
            // ["a\"b"]) {tto {id prices {primary {campaignPrice listPrice}}}}}}; a null or blank
            // code gives {Products {products {tto ...}}}.
            requestBody.put("query", "{Products ".plus("{products").plus(store.doWithPriorityCode { priorityCode ->
                if (priorityCode.isNullOrBlank()) "" else "(priorityCodes: [\"${
                    priorityCode.replace("\\", "\\\\").replace("\"", "\\\"")
                }\"])"
            }).plus(" {").plus("tto").plus(" {id prices {primary {campaignPrice listPrice}}}}}}"))

            val request = Request
                .Builder()
                .url(Configuration.getPricingUrl())
                .post(
                    requestBody.toString()
                        .toRequestBody("application/json".toMediaTypeOrNull())
                )
                .header("Accept", "application/json").build()

            // A failed call, a body that is not a JSON object, or a missing field all end in the
            // catch, which only logs the error.
            try {
                val response = httpClient.newCall(request).execute()
                val responseBody = response.body?.string()
                if (response.isSuccessful) {
                    val responseJsonObject = (JsonParser.parseString(responseBody ?: ""))
                        .asJsonObject.get("data")

                    val priceData = responseJsonObject?.asJsonObject?.get("Products")
                        ?.asJsonObject?.get("products")
                        ?.asJsonObject?.get("tto")?.asJsonArray

                    val productData = gson.fromJson(priceData, Array<MarketingProduct>::class.java)
                    updatePrices(productData)
                } else {
                    // Log the first error message returned by the API
                    val errorJsonObject = (JsonParser.parseString(responseBody ?: ""))
                        .asJsonObject.get("errors")
                        ?.asJsonArray?.get(0)?.asJsonObject?.get("message")?.asString
                    Logger.e(Logger.Type.ALL, TAG, "Price fetch failed: ${response.code} $errorJsonObject")
                }
            } catch (e: Exception) {
                Logger.e(Logger.Type.ALL, TAG, "Price fetch failed", e)
            }
            // Runs after success, failure or an exception alike, so watchers always get
            // onFetchFinished and isFetching is cleared on the main thread.
            launch(Dispatchers.Main) {
                notifyListenerFinished()
            }
        }
    }

    private fun updatePrices(data: Array<MarketingProduct>) {
        // With suffix "-en", a wrapper whose prodIdMarketing is abc is matched against the product
        // id tto-abc-en.
        val suffix = if (isFrench()) "-fr" else "-en"
        store.doWithSkuWrappers {
            it.forEach { wrapper ->
                val priceTag = "tto-${wrapper.sku.prodIdMarketing}${suffix}"
                val tag = data.find { product -> product.id == priceTag }?.prices?.primary
                if (tag != null) {
                    wrapper.livePrice = NumberFormat.getCurrencyInstance().format(tag.campaignPrice)
                    // The strike-through price is set only when the campaign price is below the
                    // list price; otherwise it keeps whatever value it already had.
                    if (tag.campaignPrice < tag.listPrice) wrapper.strikeThroughPrice =
                        NumberFormat.getCurrencyInstance().format(tag.listPrice)
                } else Logger.e(Logger.Type.ALL, TAG, "Price match failed: $priceTag not found")
            }
        }
    }

    /**
     * The copies are made while the lock is held, so callers get an array that is separate from
     * the store's list.
     */
    fun getSkuInfo() = store.doWithSkuWrappers { it.map { skuWrapper -> skuWrapper.copy() }.toTypedArray() }
}
