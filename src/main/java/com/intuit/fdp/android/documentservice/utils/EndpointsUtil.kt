package com.intuit.fdp.android.documentservice.utils

import com.intuit.smartdocs.helpers.EnvironmentType
import com.intuit.smartdocs.statemgmt.SmartDocsStore

/**
 * [EndpointsUtil] contains various constants required for making network requests in SmartDocs
 * */

const val DOCUMENT_SERVICE_BASE_URL = "https://docs.vendor.example"

/** System property that, when set, gives the document service base URL for every environment. */
const val DOCUMENT_SERVICE_BASE_URL_PROPERTY = "smartdocs.documentservice.baseurl"

const val DOCUMENT_SERVICE_BASE_URL_E2E = "https://docs-e2e.vendor.example"

const val PCI_DOCUMENT_SERVICE_BASE_URL = "https://docs-secure.vendor.example"

const val PCI_DOCUMENT_SERVICE_BASE_URL_E2E = "https://docs-secure-e2e.vendor.example"

/**
 * @suppress
 * @param isPCI Whether this is a PCI application
 * @return base url for different environments
 * 1. PROD: [DOCUMENT_SERVICE_BASE_URL]
 * 2. E2E: [DOCUMENT_SERVICE_BASE_URL_E2E]
 * */
fun getBaseUrl(isPCI: Boolean): String {
    // A document service named by this setting (e.g. a local one) takes the place of the hosts below.
    System.getProperty(DOCUMENT_SERVICE_BASE_URL_PROPERTY)?.let { return it }

    // Reads environment from the first registered store entry.
    val store = SmartDocsStore.state(SmartDocsStore.getFirstKey())

    // The cast throws if the store is absent or has no env entry, rather than falling back to a
    // default.
    val env = store?.inputProps?.get("env") as EnvironmentType

    // Every environment other than PROD resolves to an E2E host.
    return if (env == EnvironmentType.PROD) {
        if (isPCI) PCI_DOCUMENT_SERVICE_BASE_URL else DOCUMENT_SERVICE_BASE_URL
    } else {
        if (isPCI) PCI_DOCUMENT_SERVICE_BASE_URL_E2E else DOCUMENT_SERVICE_BASE_URL_E2E
    }
}
