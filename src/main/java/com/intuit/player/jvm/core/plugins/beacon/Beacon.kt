package com.intuit.player.jvm.core.plugins.beacon

/** What the user did to an asset. */
enum class BeaconAction {
    /**
     * The names, as written, go into beacon JSON; renaming an entry changes what is reported.
     */
    clicked,
    selected,
    unselected
}

/** The kind of element the user acted on. */
enum class BeaconElement {
    button,
    radio_button,
    drop_down,
    check_box
}
