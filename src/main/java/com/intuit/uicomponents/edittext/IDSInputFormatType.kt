package com.intuit.uicomponents.edittext

// Constant order is the index order of the XML attribute "formatType"; index 0 means unset.
enum class IDSInputFormatType {
    none,
    ssn,
    sin,
    phone,
    dateLittleEndian,
    dateMiddleEndian,
    dateBigEndian,
    paymentCard,
    paymentCardLastFourVisible,
    timeAM,
    timePM,
    currency,
    percent,
    password,
    /**
     * New constants go last; inserting one earlier shifts every XML index.
     */
    custom
}
