/*
 * Renders each authenticator Choice as a list row with an icon, a title and a description.
 * Recycled row views are reused, and a new row is inflated from the given layout only when none is
 * supplied.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotro.android.mfac.uaf.R;

import java.util.ArrayList;

public class ArrayAdapterItem extends ArrayAdapter<SelectAuthenticatorActivity.Choice> {

    // declaring our ArrayList of items
    public final ArrayList<SelectAuthenticatorActivity.Choice> choices;
    /**
     * Must be an Activity, since getView casts it to reach the layout inflater.
     */
    public final Context context;
    public final int layoutResId;

    public ArrayAdapterItem(Context context, int layoutResourceId, ArrayList<SelectAuthenticatorActivity.Choice> items){
        super(context, layoutResourceId, items);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.choices = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflated without attaching to the parent, as the list view adds the row itself.
        if (view == null) {
            Activity activity = (Activity) this.context;
            // inflate the layout
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        // object item based on the position
        SelectAuthenticatorActivity.Choice objectItem = choices.get(position);

        // Build the icon image from the base64 data that follows the first 22 characters of the icon string
        ImageView imageView = (ImageView) view.findViewById(R.id.item_icon);
        // The icon string must be longer than 22 characters; if the decoded bytes are not an
        // image, decodeByteArray returns null and the icon is cleared.
        byte[] data = Base64.decode(objectItem.getIcon().substring(22), Base64.DEFAULT);
        Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
        imageView.setImageBitmap(bp);

        // get the TextView and then set the title text
        TextView textViewItem = (TextView) view.findViewById(R.id.item_title);
        // Title and description are taken straight from the Choice, so a recycled row always shows
        // the current item.
        textViewItem.setText(objectItem.getTitle());

        TextView descriptionView = (TextView) view.findViewById(R.id.item_description);
        descriptionView.setText(objectItem.getDescription());

        return view;

    }



}
