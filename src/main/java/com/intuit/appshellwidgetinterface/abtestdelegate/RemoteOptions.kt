package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * Options that control how remote assignments are fetched
 */
class RemoteOptions(
    val allowRemoteAssignments: Boolean = true,
    val includeTaggedIds: Boolean = true,
    val includePersistentAssignments: Boolean = false,
    val allowDynamicWlBl: Boolean = false,
    val existingPersistentAssgmntsOnly: Boolean = false,
    val runningPersistentExptsOnly: Boolean = false
)
