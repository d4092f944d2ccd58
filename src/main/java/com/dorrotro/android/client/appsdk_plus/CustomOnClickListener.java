package com.dorrotro.android.client.appsdk_plus;

import android.view.View;
import android.view.ViewGroup;

/**
 * Click listener that forwards clicks to an OnCustomClickListener
 */
public class CustomOnClickListener implements View.OnClickListener
{
    public final OnCustomClickListener listener;

    /**
     * Fixed at construction, so one listener instance is needed per item position.
     */
    public final int position;

    public final ViewGroup parent;

    /**
     * Creates an item click listener.
     * @param listener   The listener to forward clicks to
     * @param position   The position tied to this listener
     * @param parent     The parent view group
     */
    public CustomOnClickListener(OnCustomClickListener listener, int position, ViewGroup parent)
    {
        this.position = position;
        this.listener = listener;
        this.parent = parent;
    }

    @Override
    public void onClick(View view)
    {
        // Passes the stored position and parent, not values taken from the clicked view.
        listener.OnCustomClick(view, position, parent);
    }
}
