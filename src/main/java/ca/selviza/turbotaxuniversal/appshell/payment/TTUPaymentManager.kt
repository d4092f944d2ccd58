/*
 * Takes a widget's JSON string, starts a payment with it, and reports the outcome back to the
 * hosted page as a JavaScript call. placeOrder parses the string through WidgetDataParser, then on
 * the UI scope shows a loading indicator and either reports failure at once or starts the payment
 * with onPaymentFinish as the callback. onPaymentFinish wraps the order response as JSON and hands
 * it to sendPaymentResponse, which calls the page bridge and hides the loader. attach must come
 * before any of this, and detach clears the view and cancels the shared coroutine manager.
 */
package ca.selviza.turbotaxuniversal.appshell.payment

import ca.selviza.turbotaxuniversal.appshell.model.CgcsWidgetData
import ca.selviza.turbotaxuniversal.appshell.sandbox.delegate.TAG_PAYMENT
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.utils.CoroutineManager

import com.google.gson.Gson
import com.intuit.cg.commerce.android.androidclient.CGCommercePayment
import com.intuit.cg.commerce.android.androidclient.config.CGCommerceError
import com.intuit.cg.commerce.android.androidclient.dto.PlaceOrderResponse

import kotlinx.coroutines.launch

class TTUPaymentManager(private val coroutineManager: CoroutineManager) {

    /**
     * Null while detached; every UI step checks it, so a result that arrives after detach is never
     * sent to the page.
     */
    private var view: PaymentView? = null
    private val gson: Gson = Gson()

    fun attach(view: PaymentView) {
        this.view = view
    }

    fun detach() {
        view = null
        coroutineManager.cancel()
    }

    fun placeOrder(data: String) {
        Logger.i(Logger.Type.SERVER, TAG_PAYMENT, "START_GOOGLE_PAY")
        val widgetData: CgcsWidgetData? = WidgetDataParser.parseDataFromWidget(data)

        // Parsing runs on the caller's thread before this launch, but the view is read only inside
        // the block when it runs.
        coroutineManager.uiScope.launch {
            view?.let { paymentView ->
                paymentView.startPaymentLoadingIndicator()

                if (widgetData == null) {
                    sendPaymentResponse(null) // parsing failed
                } else {
                    CGCommercePayment.startGooglePayPayment(
                        paymentView.context,
                        widgetData.cartId,
                        widgetData.placeOrderRequest,
                        ::onPaymentFinish
                    )
                }
            }
        }
    }

    internal fun onPaymentFinish(
        orderResponse: PlaceOrderResponse?,
        error: CGCommerceError?
    ) {
        if (error == null) {
            Logger.i(Logger.Type.SERVER, TAG_PAYMENT, "PAYMENT_SUCCEEDED")
        } else {
            Logger.i(Logger.Type.SERVER, TAG_PAYMENT, "PAYMENT_FAILED")
        }

        // Gson serializes a present response under "data", giving {"data":{...}}; the error is
        // only logged, so a failed call that still returns a response sends that response.
        val data: String? = if (orderResponse == null) null else """{"data":${gson.toJson(orderResponse)}}"""
        sendPaymentResponse(data)
    }

    private fun sendPaymentResponse(responseCandidate: String? = null) {
        // A null candidate becomes empty data and error objects, which is what the page gets for
        // both parse failures and null order responses.
        val response: String = responseCandidate ?: """{"data":{},"error":{}}"""

        // Launched on uiScope so the view calls run there whatever thread calls onPaymentFinish.
        coroutineManager.uiScope.launch {
            view?.let { paymentView ->
                paymentView.scrollToTop()
                // The response is spliced into a single-quoted JS string literal with its
                // backslashes, quotes and line breaks escaped, so the bridge receives it exactly
                // as built here.
                val literal = response.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                paymentView.evaluateJavascript("TTO.checkoutWidgetBridge.onMobileOrderComplete('$literal');")
                // Runs after the script is queued and only while a view is attached, so after
                // detach the loader is not dismissed here.
                paymentView.dismissPaymentLoading()
            }
        }
    }
}
