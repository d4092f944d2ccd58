/*
 * Exposes a settable second color beside a view's main one.
 */
package com.intuit.uicomponents.interfaces

interface IDSAnimationInterface {
    var secondaryColor: Int
}
