/*
 * Subtype of ABTestingException taking a message and an optional cause.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

class ABTestingAssignmentException : ABTestingException {

    constructor(msg: String, exception: Throwable) : super(msg, exception)
    constructor(msg: String) : super(msg)
}
