/*
 * Callback for an interaction with a listed picture item, its image view and position.
 */
package com.intuit.mobilelib.imagecapture.widget;

import android.widget.ImageView;

import com.intuit.mobilelib.imagecapture.batch.PictureItem;

public interface OnListFragmentInteractionListener {
    void onListFragmentInteraction(PictureItem item, ImageView pictureView, int position);
}
