/*
 * Adapts a list of Country items for a spinner-style widget: dropdown rows show flag, name and
 * dialing code and reuse recycled rows through a ViewHolder kept in the view tag, while the
 * collapsed view shows the flag, or the name in its place. The two setters flip flags that are
 * read on every later bind, so they take effect from the next row drawn. Flags are looked up by
 * resource name, "flag_" plus the lowercased ISO2 code.
 */
package com.intuit.spc.authorization.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.intuit.spc.authorization.R;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {
     private LayoutInflater mLayoutInflater;
     /**
      * Set only by hideCountryCode and never cleared, so once set every dropdown row hides its
      * code.
      */
     private boolean mHideCountryCode;
     /**
      * Set only by useCountryNameForView; it makes getView swap the flag for the country name.
      */
     private boolean mUserCountryNameForView;

    public CountryAdapter(Context context, List<Country> countries) {
        // The resource id 0 is never inflated by the superclass, because both getView and
        // getDropDownView are overridden and inflate their own layouts.
        super(context, 0, countries);

        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Populate new items in the list.
     */
    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.item_country_drop, parent, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.image);
            holder.nameView = view.findViewById(R.id.country_name);
            holder.codeView = view.findViewById(R.id.country_code);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Country item = getItem(position);

        if (item != null) {
            holder.nameView.setText(item.getName());
            holder.codeView.setText(item.getCountryCode());
            // For ISO2 "US" this resolves drawable/flag_us; getIdentifier returns 0 when no
            // drawable has that name.
            holder.imageView.setImageResource(getContext().getResources().getIdentifier("drawable/flag_" + item.getIso2().toLowerCase(), null, getContext().getPackageName()));
        }

        if (mHideCountryCode) {
            holder.codeView.setVisibility(View.GONE);
        }

        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Country country = getItem(position);
        View view = convertView;
        if (view == null) {
            // Inflating with no parent means the layout root's own layout params are not applied.
            view = mLayoutInflater.inflate(R.layout.item_country, null);
        }

        ImageView flagView = view.findViewById(R.id.image);
        flagView.setImageResource(getContext().getResources().getIdentifier("drawable/flag_" + country.getIso2().toLowerCase(), null, getContext().getPackageName()));

        if (mUserCountryNameForView) {
            flagView.setVisibility(View.GONE);
            TextView nameView = view.findViewById(R.id.country_name);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(country.getName());
        }

        return view;
    }

    public void hideCountryCode() {
        mHideCountryCode = true;
    }

    public void useCountryNameForView() { mUserCountryNameForView = true; }

    /**
     * Class that holds child views to understand quickly when these are recycled.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView codeView;
    }
}
