/*
 * Identifies a cart for a product family request; tax year and catalog default to
 * CGCommercePayment's values.
 */
package com.intuit.cg.commerce.android.androidclient.dto

import com.intuit.cg.commerce.android.androidclient.CGCommercePayment

class CGCSGetProductFamilyRequest(val cartId: String, val taxYear: String = CGCommercePayment.taxYear, val catalog: String = CGCommercePayment.catalog)
