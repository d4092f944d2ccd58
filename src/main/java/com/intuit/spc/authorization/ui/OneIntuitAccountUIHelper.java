package com.intuit.spc.authorization.ui;

import android.os.Bundle;

import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem;

/**
 * Stores logo items in a Bundle as enum ordinals. Reordering OneIntuitAccountLogoItem changes what
 * previously stored arrays decode to.
 */
public class OneIntuitAccountUIHelper {

    /**
     * reads from the logo array that was passed in as an argument
     * @param args Arguments bundle for that activity or fragment
     * @return OneIntuitAccountLogoItem[] - array of OneIntuitAccountLogoItem items, or null if none were stored
     */
    static OneIntuitAccountLogoItem[] getOneIntuitAccountLogoArgs(Bundle args) {

        // rebuild the logo item series from the stored ordinals
        OneIntuitAccountLogoItem[] oneIntuitAccountLogoItems = null;
        // A missing or empty array yields null, never an empty array.
        int[] int_array = args.getIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS");
        if(int_array != null && int_array.length > 0) {
            oneIntuitAccountLogoItems = new OneIntuitAccountLogoItem[int_array.length];
            for(int i = 0; i < int_array.length; i++) {
                int  localOrdinalValue = Integer.valueOf(int_array[i]);
                // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
                oneIntuitAccountLogoItems[i] = OneIntuitAccountLogoItem.values()[localOrdinalValue];
            }
        }

        return oneIntuitAccountLogoItems;
    }

    /**
     * converts the OneIntuitAccountLogoItem array into an array of ordinals and then adds them to
     * the passed in args; if the array is null or empty there will be no array populated in the bundle
     * @param args Arguments to add the OneIntuitAccountLogoItems to in the form of an array of ordinals
     * @param oneIntuitAccountLogoItems logo items to store
     */
    public static void putOneIntuitAccountLogoArgs(Bundle args, OneIntuitAccountLogoItem[] oneIntuitAccountLogoItems) {

        // When the items are null or empty nothing is written, so the reader returns null. Any
        // existing value under the key is left unchanged.
        if ((oneIntuitAccountLogoItems != null) && (oneIntuitAccountLogoItems.length != 0)) {

            int[] logoCodesArray = new int[oneIntuitAccountLogoItems.length];
            for (int i = 0; i < oneIntuitAccountLogoItems.length; i++) {
                // A null element here would throw a NullPointerException on ordinal().
                OneIntuitAccountLogoItem oneIntuitAccountLogoItem = oneIntuitAccountLogoItems[i];
                int logoCode = oneIntuitAccountLogoItem.ordinal();
                logoCodesArray[i] = logoCode;
            }
            args.putIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS", logoCodesArray);
        }
    }

}
