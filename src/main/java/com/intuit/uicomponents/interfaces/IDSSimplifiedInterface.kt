/*
 * A single on/off flag marking a simplified form.
 */
package com.intuit.uicomponents.interfaces

interface IDSSimplifiedInterface {
    var isSimplified: Boolean
}
