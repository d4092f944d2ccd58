package ca.selviza.turbotaxuniversal.appshell.analytics

object SegmentTTOEvents {
    /**
     * TTO events
     */
    const val TTO_PAGE = "TTO-Page"
    const val TTO_TRACK = "TTO-Track"

    /**
     * As a central place the supported set of TTO events.
     */
    private val supportedSet: Set<String> = setOf(TTO_PAGE, TTO_TRACK)

    /**
     * Business rule to check that the given segment event is in the set of supported TTO events.
     *
     * @param event String representing segment event type name.
     * @return true when the given name is a supported TTO event name.
     */
    fun isSupported(event: String): Boolean {
        // The match is exact and case sensitive.
        return supportedSet.contains(event)
    }
}
