/*
 * Sells a cart total through Google Play Billing as one dynamic in-app SKU, then reports the
 * outcome to a listener. After init builds the client and Provider, initiatePurchaseFlowWrapper
 * stores the cart's gdsSku and price in micros. It fetches a price token through
 * CommercePaymentInternal, checks the SKU with Play, and launches the billing flow on the context
 * Activity. Play delivers the result to onPurchasesUpdated, which notifies the stored
 * purchaseFlowListener. Each Play request goes through executeServiceRequest, which connects on
 * demand. gdsSku and totalPriceMicros are overwritten per purchase and read by later callbacks and
 * by consume.
 */
package com.intuit.cg.commerce.android.androidclient.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.DynamicSkuItem
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.intuit.cg.commerce.android.androidclient.billing.model.ErrorDetails
import com.intuit.cg.commerce.android.androidclient.billing.model.IABStatus
import com.intuit.cg.commerce.android.androidclient.billing.model.InAppBillingPurchaseResult
import com.intuit.cg.commerce.android.androidclient.billing.model.InAppPurchaseReceipt
import com.intuit.cg.commerce.android.androidclient.billing.model.PurchaseError
import com.intuit.cg.commerce.android.androidclient.billing.model.PurchasedItemInfo
import com.intuit.cg.commerce.android.androidclient.billing.model.getBillingResponseName
import com.intuit.cg.commerce.android.androidclient.billing.util.Constants
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.dto.CgCartResponse
import com.intuit.cg.commerce.android.androidclient.dto.GdsResponse
import com.intuit.cg.commerce.android.androidclient.enums.CGCommerceEvent
import com.intuit.cg.commerce.android.androidclient.enums.LogSeverity
import com.intuit.cg.commerce.android.androidclient.service.CommercePaymentInternal
import com.intuit.cg.commerce.android.androidclient.service.DelegatedLogger
import java.nio.charset.Charset

/**
 * This is a wrapper class of a subset of the Google Play Billing library
 *
 * These provide a few methods that help abstract away some of the more complicated logic necessary to cleanly
 * communicate with the Google Play Store
 */
class GoogleBillingManager(private val context: Context) : PurchasesUpdatedListener {
    /**
     * Holds the code from the latest connection setup; stays SERVICE_DISCONNECTED until the first
     * startConnection callback arrives.
     */
    private var billingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED
    /**
     * Set only in init, like billingClient, so any call that reaches it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var provider: Provider
    /**
     * Kept as a field because onPurchasesUpdated has no per-call listener; set by
     * initiatePurchaseFlow and cleared by clean, after which purchase results notify nobody.
     */
    var purchaseFlowListener: InitiatePurchaseFlowListener? = null
    private lateinit var billingClient: BillingClient

    /**
     * Overwritten by each initiatePurchaseFlowWrapper call and read later by the token fetch, the
     * SKU query callback and consume's purchase matching.
     */
    var gdsSku: String = ""
    /**
     * Cart total in millionths of the currency unit, for example 12.5 becomes 12500000.
     */
    var totalPriceMicros: Int = 0

    /**
     * Must run before any other method; it registers this object as the PurchasesUpdatedListener
     * so launched flows report back to onPurchasesUpdated.
     */
    fun init(){
        billingClient = BillingClient.newBuilder(context).setListener(this).build()
        provider = Provider()
    }

    /**
     * Executes given runnable if a connection to the Google Play service successfully occurs, or
     * if a connection has already occurred. If a successful connection cannot be established,
     * executes executeOnFail
     */
    private fun executeServiceRequest(
        executeOnSuccess: Runnable,
        executeOnFail: Runnable
    ) {
        // A ready client runs the action immediately on the caller's thread; otherwise the action
        // waits for the asynchronous setup callback.
        if (billingClient.isReady) {
            executeOnSuccess.run()
        } else {
            //Connect to Google Play Store, and then execute the action specified
            startServiceConnection(executeOnSuccess, executeOnFail)
        }
    }

    /**
     * Connects to the Google Play Store, and executes the runnables received.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable, executeOnFail: Runnable){
        // Setup is asynchronous, so exactly one of the two runnables runs later, from
        // onBillingSetupFinished.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingResponse billingResponseCode: Int) {
                this@GoogleBillingManager.billingClientResponseCode = billingResponseCode
                if (billingResponseCode == BillingResponse.OK) {
                    executeOnSuccess.run()
                } else {
                    executeOnFail.run()
                }
            }

            // A disconnect is not handled here; the next request sees isReady false and reconnects
            // through executeServiceRequest.
            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Reads owned INAPP purchases once connected; if the connection fails, the listener gets
     * SERVICE_UNAVAILABLE with a null result.
     */
    private fun queryPurchases(listener: QueryPurchasesListener){
        val runSuccess = Runnable {
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            val responseCode = purchasesResult.responseCode
            listener.onQueryFinished(responseCode, purchasesResult)
        }
        val runFail = Runnable {
            listener.onQueryFinished(BillingResponse.SERVICE_UNAVAILABLE, null)
        }
        executeServiceRequest(runSuccess, runFail)
    }

    /**
     * The price is converted before the SKU check, so both fields are updated even when an empty
     * SKU ends the flow with ErrorNoItems.
     */
    fun initiatePurchaseFlowWrapper(userCart: CgCartResponse, listener: InitiatePurchaseFlowListener) {
        DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.INFO,
            "Initiating Purchase Flow Wrapper")

        gdsSku = userCart.gdsSku
        totalPriceMicros = getTotalPriceMicros(userCart.total)
        if ( gdsSku.isEmpty()){
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                "Sku to purchase is empty.")
            handlePurchaseError(
                purchaseError = PurchaseError.ErrorNoItems(),
                listener = listener)
        } else {
            initiatePurchaseFlow(listener=listener)
        }
    }

    /**
     * This begins the complex purchase flow
     */
    private fun initiatePurchaseFlow(listener: InitiatePurchaseFlowListener) {
        this.purchaseFlowListener = listener
        dynamicBillingPurchaseFlow(listener = listener)
    }

    /**
     * This is called by initiatePurchaseFlow to start the billing Purchase Flow
     */
    private fun dynamicBillingPurchaseFlow(listener: InitiatePurchaseFlowListener) {
        // Zero micros can also come from a tiny nonzero total, for example 0.0000004 times 1000000
        // is 0.4, which truncates to 0 and is rejected here.
        if (totalPriceMicros == 0 ){
            //cannot sell items for price of zero
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                "Cannot purchase a free item")
            handlePurchaseError(PurchaseError.ErrorPurchaseFreeItems(gdsSku), listener)
            return
        }

        // The token arrives asynchronously; a null or empty token ends the flow with
        // ErrorTokenNotCreated carrying the price and SKU.
        provider.getSkuToken(context, totalPriceMicros, gdsSku) { skuToken ->
            if (skuToken.isNullOrEmpty()){
                DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                    "Failed to create dynamic sku token for $gdsSku.")

                handlePurchaseError(
                    purchaseError = PurchaseError.ErrorTokenNotCreated(totalPriceMicros, gdsSku),
                    listener = listener)
            } else {
                DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.INFO,
                    "Successfully created dynamic sku token for $gdsSku.")
                queryAndInitiateDynamicSkuPurchaseFlow(skuToken, listener)
            }
        }
    }

    /**
     * Text longer than length keeps its first length-3 characters plus "...", giving exactly
     * length characters: "abcdefgh" with length 6 becomes "abc...". When length is 4 or less, the
     * text is returned unchanged.
     */
    private fun trimWithDots(text: String, length: Int): String {
        return if (text.length > length && length > 4) {
            text.substring(0..length - 4) + "..."
        } else {
            text
        }
    }

    fun queryAndInitiateDynamicSkuPurchaseFlow(token: String,
                                               listener: InitiatePurchaseFlowListener) {
        // The same purchase title feeds both fields, cut to 55 characters for the title and 80 for
        // the description.
        val titleToBeUsed: String = CommercePaymentInternal.purchaseTitle
        val finalTitle = trimWithDots(titleToBeUsed, TITLE_MAX_LENGTH)
        val finalDescription = trimWithDots(titleToBeUsed, DESCRIPTION_MAX_LENGTH)
        val dynamicSkuItem =
            DynamicSkuItem(finalTitle, gdsSku, token, finalDescription)
        val dynamicSkuItemList = arrayListOf(dynamicSkuItem)
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setDynamicSkusList(dynamicSkuItemList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        // One dynamic item was requested, so exactly one detail entry is required; any other count
        // or a non-OK code fails with BadBillingResponse at querySkuDetailsAsync.
        val runSuccess = Runnable{
            billingClient.querySkuDetailsAsync(skuDetailsParams,
                SkuDetailsResponseListener { responseCode, skuDetailsList ->
                    if (responseCode == BillingResponse.OK
                        && skuDetailsList.size == 1
                    ) {
                        // Reuses the trimmed title, description and token so the launched item
                        // matches the one just queried.
                        launchDynamicSkuPurchaseFlow(
                            finalTitle,
                            gdsSku,
                            token,
                            finalDescription,
                            listener
                        )
                    } else {
                        DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                            "Received a bad billing response of $responseCode.")
                        handlePurchaseError(
                            purchaseError = PurchaseError.BadBillingResponse(
                                responseCode,
                                location = "querySkuDetailsAsync",
                                moreInfo = "sku=$gdsSku"
                            ),
                            listener = listener
                        )
                    }
                })
        }
        // Runs when setup before the query fails, reporting ErrorConnection to the caller's
        // listener.
        val runFail = Runnable {
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                "Lost connection to Google Play Store")
            handlePurchaseError(
                purchaseError = PurchaseError.ErrorConnection(),
                listener = listener
            )
        }
        executeServiceRequest(runSuccess, runFail)
    }

    /**
     * This method launches the Purchase Flow
     */
    fun launchDynamicSkuPurchaseFlow(
        titleToBeUsed: String,
        skuToPurchase: String,
        token: String,
        descriptionToBeUsed: String,
        listener: InitiatePurchaseFlowListener
    ) {
        // Builds the launch parameters from the same four values used in the query, then needs an
        // Activity to show the Play purchase screen.
        val runSuccess = Runnable{
            val purchaseParams = provider.getDynamicSkuPurchaseParams(
                skuTitle = titleToBeUsed,
                skuId = skuToPurchase,
                skuToken = token,
                skuDescription = descriptionToBeUsed
            )

            val activity = provider.getForegroundActivity()
            if (activity != null) {
                val launchBillingFlowResponseCode =
                    billingClient.launchBillingFlow(activity, purchaseParams)
                // Only a failed launch is reported here; a successful launch's outcome arrives
                // later through onPurchasesUpdated.
                if (launchBillingFlowResponseCode != BillingResponse.OK) {
                    DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                        "Received a bad billing response of $launchBillingFlowResponseCode.")

                    handlePurchaseError(
                        purchaseError = PurchaseError.BadBillingResponse(
                            launchBillingFlowResponseCode,
                            "launchBillingFlow",
                            moreInfo = "sku=$skuToPurchase"
                        ),
                        listener = listener
                    )
                }
            }
        }

        val runFail = Runnable {
            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                "Lost connection to Google Play Store")
            handlePurchaseError(
                purchaseError = PurchaseError.ErrorConnection(),
                listener = listener)
        }

        executeServiceRequest(runSuccess, runFail)
    }

    /**
     * The consume result goes to the given listener; if the connection fails, that listener is
     * never called and the failure is only logged.
     */
    fun consumeInner(purchaseToken: String, consumeResponseListener: ConsumeResponseListener) {
        val consumeIABStatus = IABStatus()

        val runSuccess = Runnable {
            billingClient.consumeAsync(purchaseToken, consumeResponseListener)
        }
        val runFail = Runnable {
            consumeIABStatus.status = IABStatus.Status.FAIL
            DelegatedLogger.logUpdate(
                CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                "Failed to connect ot consume.")
        }

        executeServiceRequest(runSuccess, runFail)
    }

    // consume the first owned purchase matching the current sku
    fun consume() {
        // Returns nothing; every outcome is set on this local status and reported only through
        // DelegatedLogger.
        val consumeIABStatus = IABStatus()
        queryPurchases(object : QueryPurchasesListener {
            override fun onQueryFinished(responseCode: Int, purchases: PurchasesResult?) {
                if (responseCode != BillingResponse.OK) {
                    consumeIABStatus.status = IABStatus.Status.ERROR
                    val purchaseFailure = getBillingResponseName(responseCode)
                    DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                        "Purchase can't be found due to $purchaseFailure.")
                    return
                }
                // A null result is treated as no purchases, which then leads to the
                // token-not-found branch.
                val mPurchases = purchases?.purchasesList ?: emptyList()
                // Matches against the gdsSku left by the latest wrapper call, and consumes only
                // the first match.
                val purchaseToken =
                    mPurchases
                        .firstOrNull { it.sku == gdsSku }
                        ?.purchaseToken
                if (purchaseToken == null) {
                    consumeIABStatus.status = IABStatus.Status.ERROR
                    DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE_FAILED, LogSeverity.ERROR,
                        "Purchase token cannot be found.")
                    return
                }

                val listener = object : ConsumeResponseListener {
                    override fun onConsumeResponse(responseCode: Int, s: String?) {
                        if (responseCode == BillingResponse.OK) {
                            consumeIABStatus.status = IABStatus.Status.SUCCESS
                            DelegatedLogger.logUpdate(CGCommerceEvent.PURCHASE, LogSeverity.INFO,
                                "Consumption of purchase was successful.")
                        } else {
                            consumeIABStatus.status = IABStatus.Status.FAIL
                            val consumptionFailure = getBillingResponseName(responseCode)
                            DelegatedLogger.logUpdate(CGCommerceEvent
                                .PURCHASE_FAILED, LogSeverity.ERROR,
                                "Consumption of purchase failed due to $consumptionFailure.")
                        }
                    }
                }

                consumeInner(purchaseToken, listener)
            }
        })
    }

    /**
     * Packs a purchase into PurchasedItemInfo: the UTF-8 bytes of the original JSON are Base64
     * encoded; Base64.DEFAULT inserts line breaks. The product key joins package name and SKU, for
     * example "pkg" and "sku1" give "pkg.sku1".
     */
    private fun getOrderInfo(purchasedItem: Purchase): PurchasedItemInfo {
        DelegatedLogger.logUpdate(CGCommerceEvent.RECEIPT_FETCH, LogSeverity.INFO,
            "Fetching order information. (Receipt Data & ProductList)")

        var receiptData = purchasedItem.originalJson

        // Encoding it to base64
        try {
            val data = receiptData.toByteArray(Charset.forName("UTF-8"))
            receiptData = Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            // On an encoding failure, receiptData keeps the raw JSON, and the result is still
            // returned.
            DelegatedLogger.logUpdate(CGCommerceEvent.RECEIPT_FETCH, LogSeverity.ERROR,
                "Unable to encode receiptData for prodId=${purchasedItem.sku}.")
        }

        val signature = purchasedItem.signature
        val productKey = purchasedItem.packageName + "." + purchasedItem.sku

        return PurchasedItemInfo(
            productId=productKey,
            receiptData=receiptData,
            receiptSignature=signature)
    }

    /**
     * Implements the method in PurchasesUpdatedListener
     */
    @SuppressLint("SwitchIntDef")
    override fun onPurchasesUpdated(@BillingResponse resultCode: Int,
                                    purchases: MutableList<Purchase>?) {
        // Fresh status and result objects are built for each callback and handed to the listener.
        val purchaseIABStatus = IABStatus()
        val inAppBillingPurchaseResult = InAppBillingPurchaseResult()

        when {
            // A success needs an OK code and a non-null list; OK with a null list falls through to
            // the error branch.
            resultCode == BillingResponse.OK && purchases != null -> {
                //the latest purchase is used
                val purchasedItem = purchases.last()
                purchaseIABStatus.status = IABStatus.Status.SUCCESS
                // Despite its name, this holds the whole PurchasedItemInfo from getOrderInfo,
                // including the encoded receipt and signature.
                val productId = getOrderInfo(purchasedItem)
                val iapReceipt = InAppPurchaseReceipt()
                iapReceipt.orderId = purchasedItem.orderId
                iapReceipt.packageName = purchasedItem.packageName
                iapReceipt.productId = purchasedItem.sku

                inAppBillingPurchaseResult.response = Constants.PURCHASE_RESULT_SUCCESS
                inAppBillingPurchaseResult.inAppPurchaseReceipt = iapReceipt
                inAppBillingPurchaseResult.purchasePrice =  null

                DelegatedLogger.logUpdate(CGCommerceEvent.RECEIPT_FETCH, LogSeverity.INFO,
                    "Fetching in-app purchase receipt.")

                purchaseFlowListener?.onPurchaseFlowFinished(productId, purchaseIABStatus, inAppBillingPurchaseResult)
            }

            // A cancel reports CANCEL_ORDER with no item info, and the named arguments leave the
            // item parameter at its default.
            resultCode == BillingResponse.USER_CANCELED -> {
                purchaseIABStatus.status = IABStatus.Status.CANCEL_ORDER
                inAppBillingPurchaseResult.response = Constants.PURCHASE_USER_CANCELED

                DelegatedLogger.logUpdate(CGCommerceEvent.RECEIPT_FETCH, LogSeverity.INFO,
                    "Failed to fetch receipt. User has cancelled order.")

                purchaseFlowListener?.onPurchaseFlowFinished(iabStatus=purchaseIABStatus, inAppBillingPurchaseResult=inAppBillingPurchaseResult)
            }

            else -> {
                purchaseIABStatus.status = IABStatus.Status.ERROR
                inAppBillingPurchaseResult.response = Constants.PURCHASE_FAILED
                purchaseIABStatus.errorDetails = ErrorDetails("AppStore Error: $resultCode")

                DelegatedLogger.logUpdate(CGCommerceEvent.RECEIPT_FETCH, LogSeverity.INFO,
                    "Failed to fetch receipt. Purchase Failed.")

                purchaseFlowListener?.onPurchaseFlowFinished(iabStatus=purchaseIABStatus, inAppBillingPurchaseResult=inAppBillingPurchaseResult)
            }
        }

    }

    /**
     * Handles the various types of purchase errors that can occur
     */
    fun handlePurchaseError(purchaseError: PurchaseError,
                            listener: InitiatePurchaseFlowListener){

        // Only the error's status is passed on, so the listener's other parameters take their
        // default values.
        listener.onPurchaseFlowFinished(iabStatus = purchaseError.iabStatus)
    }

    // region Inner Class Definitions
    inner class Provider {
        /**
         * Wraps the same title, SKU, token and description in an INAPP dynamic-SKU
         * BillingFlowParams for launchBillingFlow.
         */
        fun getDynamicSkuPurchaseParams(skuTitle: String, skuId: String,
                                        skuToken: String,skuDescription: String): BillingFlowParams {
            val dynamicSkuItem = DynamicSkuItem(skuTitle, skuId, skuToken, skuDescription)

            return BillingFlowParams.newBuilder()
                .setDynamicSku(dynamicSkuItem)
                .setType(BillingClient.SkuType.INAPP)
                .build()
        }

        /**
         * The constructor's context must be an Activity, since it is cast here to start the
         * purchase screen.
         */
        fun getForegroundActivity(): Activity {
            return context as Activity
        }

        /**
         * Any CGCommerceError is dropped; the callback gets the dynamicPriceToken, or null when no
         * response came back, which the caller treats as a failure.
         */
        fun getSkuToken(context: Context, price: Int, skuToPurchase: String, onTokenReceived: (String?) -> Unit) {
            val onResponse =  { skuToken: GdsResponse?, error: CGCommerceError? ->
                onTokenReceived(skuToken?.dynamicPriceToken)
            }
            CommercePaymentInternal.getGdsToken(context, skuToPurchase, price, onResponse)
        }
    }

    // endregion
    fun clean(){
        // The connection is ended only when ready; clearing the listener stops later purchase
        // results from reaching the old caller.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
        purchaseFlowListener = null

    }

    /**
     * Multiplies by PRICE_MICROS, and toInt drops the fractional part instead of rounding, so
     * 1.2345678 becomes 1234567. Totals too large for an Int become Int.MAX_VALUE.
     */
    private fun getTotalPriceMicros(total: Double): Int {
        return (total*PRICE_MICROS).toInt()
    }

    companion object {
        /**
         * Micro units per whole currency unit used by getTotalPriceMicros.
         */
        const val PRICE_MICROS = 1000000
        /**
         * Length limits passed to trimWithDots for the dynamic SKU's title and description.
         */
        const val TITLE_MAX_LENGTH = 55
        const val DESCRIPTION_MAX_LENGTH = 80
    }
}
