/*
 * Pairs each way of choosing a document with a fixed integer code.
 */
package com.intuit.smartdocs.helpers

enum class DocumentSelectionOption(val value:Int)
{
    NONE(0),
    TAKE_A_PHOTO(1),
    PHOTO_LIBRARY(2),
    GET_FROM_CLOUD(3)

}
