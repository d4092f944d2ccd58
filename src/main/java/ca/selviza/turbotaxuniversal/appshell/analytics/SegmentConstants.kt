package ca.selviza.turbotaxuniversal.appshell.analytics

/**
 * This holds the same names as SegmentTTOEvents, so the two sets must be kept in step.
 */
val SegmentWebEventTypes: Set<String> = setOf("TTO-Page", "TTO-Track")
