package com.dorrotro.android.client.appsdk_plus;

import android.view.View;
import android.view.ViewGroup;

/** callback to be used in AdapterView objects, such as GridView, ListView, etc., for clicking on items.  This provides an additional identifier to carry a value that is different from the item's position */
public interface OnCustomClickListener {
    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked.
     *
     * Implementers can call getItemAtPosition(position) if they need to access the data associated with the selected item.
     *
     * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param customData custom data that is provided by the user of the click listener
     */
    void OnCustomClick(View view, int position, ViewGroup customData);
}
