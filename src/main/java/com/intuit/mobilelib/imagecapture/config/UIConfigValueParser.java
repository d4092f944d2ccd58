/*
 * Turns one config string into a drawable, a color or nothing, and then applies that result to a
 * view. parse clears the previous result and fills either drawable, or colorID together with
 * hasColor. configViewBackground and configViewImage read only that state, so parse must run
 * before them, and each parse replaces the last result. Values starting with "@drawable/" or
 * "@color/" are looked up by name among this package's resources, and any other text goes to
 * Color.parseColor.
 */
package com.intuit.mobilelib.imagecapture.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class UIConfigValueParser {
    Context context;
    Drawable drawable;
    /**
     * -1 is the value when there is no color; hasColor tells a config value that parses to
     * 0xFFFFFFFF (opaque white, which is -1 as an int) apart from no color.
     */
    int colorID = -1;
    boolean hasColor;

    public UIConfigValueParser(Context context) {
        this.context = context;

    }

    /**
     * Color is checked before drawable; when neither was found, the view is left untouched and
     * false is returned.
     */
    public boolean configViewBackground(View view) {

        if (isColor()) {
            view.setBackgroundColor(colorID);
            return true;
        }
        if (isDrawable()) {
            view.setBackground(drawable);
            return true;
        }

        return false;
    }

    /**
     * Only a drawable applies here, so a value that parsed to a color returns false.
     */
    public boolean configViewImage(ImageView view) {

        if (isDrawable()) {
            view.setImageDrawable(drawable);
            return true;
        }

        return false;
    }

    public int getColorID() {
        return colorID;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isColor() {
        return hasColor;
    }

    public boolean isDrawable() {
        return drawable == null ? false : true;
    }

    public UIConfigValueParser parse(String value) {

        // Reset first so a null or failed parse does not leave the previous call's result behind.
        drawable = null;
        colorID = -1;
        hasColor = false;

        if (value == null)
            return this;

        // check if image
        if (value.startsWith("@drawable/")) {
            value = value.replaceFirst("@drawable/", "");

            // getIdentifier returns 0 when this package has no drawable of that name, and then
            // drawable stays null; for example, "@drawable/logo" looks up "logo".
            int resID = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resID != 0) {
                drawable = context.getResources().getDrawable(resID);
            }
        } else if (value.startsWith("@color/")) {
            String colorValue = value.replaceFirst("@color/", "");


            int resID = context.getResources().getIdentifier(colorValue, "color", context.getPackageName());
            if (resID != 0) {
                colorID = context.getResources().getColor(resID);
                hasColor = true;
            }
        } else {
            // Text such as "#FF0000" or "red" is parsed here; text that cannot be parsed is only
            // logged, leaving hasColor false.
            try {
                colorID = Color.parseColor(value);
                hasColor = true;
            } catch (IllegalArgumentException e) {
                Log.d("UI Color Parser", e.toString());
            }
        }
        return this;
    }
}
