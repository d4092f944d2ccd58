package com.intuit.uicomponents.interfaces

interface IDSCheckmarkInterface {
    var endWith: EndsWith

    // Constant order is the index order of the XML attribute "endWith".
    enum class EndsWith {
        none,
        checkmark,
        /**
         * New values go last; inserting one earlier changes existing layouts.
         */
        filledCheckmark
    }
}
