package com.intuit.uicomponents.edittext

// Constant order is the index order of the XML attribute "maskType"; index 0 means unset.
enum class IDSInputMaskType {
    none,
    delayed,
    /**
     * New constants go last, or existing XML indices shift.
     */
    immediate
}
