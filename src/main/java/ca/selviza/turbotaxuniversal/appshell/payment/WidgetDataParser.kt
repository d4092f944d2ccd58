/*
 * Turns the widget's JSON string into a cart id plus an order request, or null when the input is
 * not valid JSON or a required field is missing or of the wrong type. Each !! and as* call below
 * can throw, and the single catch in parseDataFromWidget turns any such failure into a logged
 * error and a null result. The two private helpers are called only inside that try, which is why
 * they can declare exceptions instead of handling them. The billing address is reused as the
 * shipping address, and the email is taken from the raw billing object.
 */
package ca.selviza.turbotaxuniversal.appshell.payment

import ca.selviza.turbotaxuniversal.appshell.model.CgcsWidgetData
import ca.selviza.turbotaxuniversal.logging.Logger

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intuit.cg.commerce.android.androidclient.dto.CgcsPlaceOrderRequest
import com.intuit.cg.commerce.android.androidclient.dto.PaymentAddress
import com.intuit.cg.commerce.android.androidclient.dto.TaxContext

private const val TAG = "CgcsWidgetDataParser"

object WidgetDataParser {
    fun parseDataFromWidget(data: String): CgcsWidgetData? {
        try {
            // Malformed JSON fails in parseString, and a top-level value that is not an object
            // fails in asJsonObject; both land in the catch.
            val requestData = JsonParser.parseString(data).asJsonObject
            // An absent key yields null, so !! throws; a present key that is not a string
            // primitive makes asString throw instead.
            val cartId = requestData["cartId"]!!.asString
            val cgcsPlaceOrderRequest = requestData["placeOrderRequest"]!!.asJsonObject
            val billingAddressRaw = cgcsPlaceOrderRequest["billingAddress"]!!.asJsonObject
            val billingAddress: PaymentAddress = parseBillingInfo(billingAddressRaw)
            // Read from the raw object because the PaymentAddress built above takes no email.
            val email = billingAddressRaw["email"]!!.asString

            val sessionId = cgcsPlaceOrderRequest["sessionId"]!!.asString
            val taxContextRaw = cgcsPlaceOrderRequest["taxContext"]!!.asJsonObject
            val taxContext: TaxContext = parseTaxContext(taxContextRaw)
            // The same address instance is passed for shipping and billing, and paymentSource is a
            // fixed value.
            val placeOrderRequest = CgcsPlaceOrderRequest(
                shippingAddress = billingAddress,
                email = email,
                billingAddress = billingAddress,
                sessionId = sessionId,
                taxContext = taxContext,
                paymentSource = "TTU-Android"
            )

            return CgcsWidgetData(cartId = cartId, placeOrderRequest = placeOrderRequest)
        } catch (ex: Exception) {
            // Exception is caught broadly, so a failure of any type in either helper also ends
            // here.
            Logger.e(Logger.Type.ALL, TAG, "Parsing exception", ex)
            return null
        }
    }

    @Throws(NullPointerException::class, ClassCastException::class, IllegalStateException::class)
    private fun parseBillingInfo(billingJson: JsonObject): PaymentAddress {
        val firstName = billingJson["firstName"]!!.asString
        val lastName = billingJson["lastName"]!!.asString
        val addressLine1 = billingJson["addressLine1"]!!.asString
        val city = billingJson["city"]!!.asString
        val province = billingJson["province"]!!.asString
        val postalCode = billingJson["postalCode"]!!.asString
        // A var so it can be rewritten below; only the exact value "CAN" is changed, so "can" or
        // "Canada" pass through unchanged.
        var country = billingJson["country"]!!.asString
        // The payment service expects the two-letter country code
        if (country == "CAN") {
            // Logged at error level even though the value is corrected and parsing continues.
            Logger.e(Logger.Type.ALL, TAG, "Country is CAN. Reset to CA.")
            country = "CA"
        }
        return PaymentAddress(firstName, lastName, addressLine1, city, province, postalCode, country)
    }

    @Throws(NullPointerException::class, ClassCastException::class, IllegalStateException::class)
    private fun parseTaxContext(taxContextJson: JsonObject): TaxContext {
        // returnId is required; an absent primaryId becomes an empty string, while an absent
        // secondaryId stays null.
        return TaxContext(
            returnId = taxContextJson["returnId"]!!.asString,
            primaryId = taxContextJson["primaryId"]?.asString ?: "",
            secondaryId = taxContextJson["secondaryId"]?.asString
        )
    }
}
