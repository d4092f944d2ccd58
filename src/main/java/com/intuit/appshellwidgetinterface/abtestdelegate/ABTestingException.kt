/*
 * Open Exception subclass, extended by ABTestingAssignmentException; cause is optional.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

open class ABTestingException : Exception {

    constructor(msg: String, exception: Throwable) : super(msg, exception)
    constructor(msg : String) : super(msg)
}
