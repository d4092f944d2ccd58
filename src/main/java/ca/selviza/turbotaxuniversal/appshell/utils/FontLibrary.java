package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;
import android.graphics.Typeface;

import ca.selviza.tto.mobile.R;

/**
 * The app's fonts and text sizes by numeric code. No font files ship with the app, so the codes
 * map to the platform's sans-serif families.
 */
public class FontLibrary {

    /** Medium weight (titles, messages). */
    public static final int FONT_MEDIUM = 10008;
    /** Regular weight (body text, buttons). */
    public static final int FONT_REGULAR = 10010;
    /** Medium text size. */
    public static final int SIZE_MEDIUM = 1003;

    /**
     * The context is not used; an unknown code gets Typeface.DEFAULT.
     */
    public static Typeface getTypeface(Context context, int code) {
        switch (code) {
            case FONT_MEDIUM:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case FONT_REGULAR:
                return Typeface.create("sans-serif", Typeface.NORMAL);
            default:
                return Typeface.DEFAULT;
        }
    }

    /**
     * Only SIZE_MEDIUM has its own size; any other code, FONT_* included, gets the normal size.
     */
    public static int getFontSize(Context context, int code) {
        if (code == SIZE_MEDIUM) {
            return context.getResources().getDimensionPixelSize(R.dimen.medium_size);
        }
        return getFontSize(context);
    }

    public static int getFontSize(Context context) {
        // Pixel size from the normal_size dimension.
        return context.getResources().getDimensionPixelSize(R.dimen.normal_size);
    }
}
