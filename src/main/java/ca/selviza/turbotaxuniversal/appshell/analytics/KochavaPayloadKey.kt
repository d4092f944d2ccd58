/*
 * Maps each payload field to the JSON key string written into Kochava event payloads;
 * KochavaMarketingUtil reads key when filling payloads.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class KochavaPayloadKey(val key: String) {
    USER_ID("hashed_auth_id"),
    ORDER_ID("order_id"),
    EVENT_VALUE("event_value"),
    TAX_METHOD("tax_method"),
    PAYMENT_TYPE("payment_type"),
    PRODUCT_NAME("product_name"),
    IS_RECOMMENDED("is_recommended"),
    FEELING("feeling"),
    ACTION_ORIGIN("origin"),
    ALLOWED("allowed"),
    PROVINCE("province"),
    DOC_TYPE("doc_type")
}
