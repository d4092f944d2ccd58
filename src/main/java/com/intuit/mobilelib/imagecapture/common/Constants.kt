/*
 * Holds one shared integer constant, PHOTO_GALLERY, on a singleton object.
 */
package com.intuit.mobilelib.imagecapture.common

object Constants {
    val PHOTO_GALLERY = 12255
}
