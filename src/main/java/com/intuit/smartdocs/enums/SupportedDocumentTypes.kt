package com.intuit.smartdocs.enums

/**
 * Document types a user can give a document; type is the value stored with the document service,
 * and a string resource named doctype_<type> labels it.
 */
enum class SupportedDocumentTypes(val type: String) {
    /**
     * Changing a type string changes both the stored value and the name of the string resource
     * that labels it.
     */
    T1("t1"),
    T2("t2"),
    T3("t3"),
    T4("t4"),
    FX("fx"),
    Invoice("invoice"),
    Receipts("receipts"),
    Property_tax_bill("property_tax_bill"),
    Other("other")
}
