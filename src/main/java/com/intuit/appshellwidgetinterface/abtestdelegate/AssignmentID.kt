package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * Holds the player assignment id, which implementers may overwrite.
 */
interface AssignmentID{
    /**
     * Gets a Player Assignment Id.
     */
    var id: String
}
