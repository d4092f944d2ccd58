/*
 * Request data that applies a voucher code to a cart.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.intuit.cg.commerce.android.androidclient.CGCommercePayment

/**
 * taxYear and catalog default to CGCommercePayment's values read when each object is built;
 * voucherCode follows them, so leaving them out needs named arguments.
 */
class CGCSVoucherRequest(
        val cartId: String,
        val taxYear: String = CGCommercePayment.taxYear,
        val catalog: String = CGCommercePayment.catalog,
        val voucherCode: String
)
