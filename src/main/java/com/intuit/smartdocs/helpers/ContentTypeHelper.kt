package com.intuit.smartdocs.helpers

import com.intuit.smartdocs.R

/**
 * True for image content types (image/...).
 */
fun ifImageType(contentType: String): Boolean = contentType.startsWith("image/", ignoreCase = true)

/**
 * True for PDF content.
 */
fun ifPdfType(contentType: String): Boolean = contentType.equals("application/pdf", ignoreCase = true)

/**
 * The icon shown for a document of this content type.
 */
fun getIconsBasedOnContentType(contentType: String): Int = when {
    // PDF is checked first, and matching ignores case. Anything that is neither PDF nor image/
    // gets the generic icon.
    ifPdfType(contentType) -> R.drawable.smartdocs_ic_pdf
    ifImageType(contentType) -> R.drawable.smartdocs_ic_image
    else -> R.drawable.ic_document_generic
}
