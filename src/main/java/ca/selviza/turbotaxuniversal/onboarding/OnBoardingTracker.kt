/*
 * Sends onboarding analytics. Page open and back events come from the OnBoardingScreen entry at
 * the given position, while the camera permission and barcode scan calls each fire a fixed Kochava
 * event and a Segment event.
 */
package ca.selviza.turbotaxuniversal.onboarding

import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent

object OnBoardingTracker {

    fun trackPageOpen(position: Int) {
        val pages = OnBoardingScreen.values()
        // Positions outside 0 up to the number of screens are ignored, so with eight entries
        // position 8 or -1 sends nothing.
        if (position >= 0 && position < pages.size) {
            pages[position].trackingEvent?.trackOpen()
        }
    }

    fun trackBackFromPage(position: Int) {
        val pages = OnBoardingScreen.values()
        if (position >= 0 && position < pages.size) {
            pages[position].trackingEvent?.trackBackPressed()
        }
    }

    fun trackCameraPermissionResult(allowed : Boolean){
        // The Kochava event gets the result as the text "true" or "false", and the Segment event
        // carries no value.
        KochavaEvent.ONBOARDING_CAMERA_PERMISSION.track(allowed.toString())
        SegmentEvent.DRIVERS_LICENCE_CAMERA_PERMISSION.track()
    }

    fun trackScanOpen(){
        KochavaEvent.ONBOARDING_SCAN.trackOpen()
        SegmentEvent.SCAN_BARCODE_OPENED.track()

    }

    fun trackScanCancel(){
        // A cancelled scan is reported as a back press on the scan event.
        KochavaEvent.ONBOARDING_SCAN.trackBackPressed()
        SegmentEvent.SCAN_BARCODE_BACK_PRESSED.track()
    }

    fun trackScanError(){
        KochavaEvent.ONBOARDING_SCAN_ERROR.track()
        SegmentEvent.SCAN_BARCODE_ERROR.track()
    }

    fun trackScanSucceed(province : String){
        // Only the Kochava event receives the province string.
        KochavaEvent.ONBOARDING_SCAN_SUCCESS.track(province)
        SegmentEvent.SCAN_BARCODE_SUCCESS.track()
    }

}
