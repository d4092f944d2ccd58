package com.intuit.fdp.android.documentservice.model.essearchrequest

/**
 * Three ownership kinds; the empty parentheses give the constants no data.
 */
enum class OwnershipType {
    OWNED(),
    SHARED(),
    SHAREDTO()
}
