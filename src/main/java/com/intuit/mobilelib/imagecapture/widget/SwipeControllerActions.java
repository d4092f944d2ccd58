/*
 * Swipe button callbacks with no-op defaults; subclasses override only the sides needed.
 */
package com.intuit.mobilelib.imagecapture.widget;

public abstract class SwipeControllerActions {
    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }
}
