package ca.selviza.turbotaxuniversal.appshell.analytics

/**
 * This holds the same names as SegmentTTOEvents.
 */
val SegmentWebEventTypes: Set<String> = setOf(SegmentTTOEvents.TTO_PAGE, SegmentTTOEvents.TTO_TRACK)
