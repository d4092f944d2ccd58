/*
 * Turns numbers and server text into user-facing error strings from Android string resources. A
 * lockout time in seconds becomes an hour and minute phrase, and an optional server description
 * and detail become one message, with a fixed literal used when no context is given.
 */
package com.intuit.spc.authorization.handshake.internal.exception.helper;

import android.content.Context;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;

/**
 * This class is a helper class which adds a util function capability to Handshake Exceptions
 */

public class ExceptionUtility {

    public static String generateAccountLockoutErrorDescription(Context context, long timeLockRemainingInSec)
    {
        // Seconds are split into whole hours and leftover whole minutes, and remaining seconds are
        // dropped: 3720 gives 1 hour 2 minutes, and 59 gives 0 hours 0 minutes.
        long hour = timeLockRemainingInSec / 3600;
        long minutes = ( timeLockRemainingInSec % 3600 ) / 60;

        // One resource is picked for each hour case (0, 1, more) and minute case (1, other); with
        // 0 hours and 0 minutes, the plural-minutes string is formatted with 0.
        if (hour == 0)
        {
            if( minutes == 1) {
                return context.getString(R.string.account_locked_out_min);
            } else {
                return String.format(context.getString(R.string.account_locked_out_mins), minutes);
            }
        } else if( hour == 1) {
            if (minutes == 0) {
                return context.getString(R.string.account_locked_out_hour);
            } else if (minutes == 1) {
                return context.getString(R.string.account_locked_out_hour_min);
            } else {
                return String.format(context.getString(R.string.account_locked_out_hour_mins), minutes);
            }
        } else {
            if (minutes == 0) {
                return String.format(context.getString(R.string.account_locked_out_hours), hour);
            } else if (minutes == 1) {
                return String.format(context.getString(R.string.account_locked_out_hours_min), hour);
            } else {
                return String.format(context.getString(R.string.account_locked_out_hours_mins), hour, minutes);
            }
        }
    }

    public static String generateServerErrorMessage(String errorDescription, String errorDetail, Context context){

        String message;

        if(context != null){
            // The description wins over the detail; the detail is appended only when a description
            // exists, otherwise the detail alone fills the main template.
            if (errorDescription != null && !errorDescription.isEmpty()) {
                message = String.format(context.getString(R.string.server_error), errorDescription);
                if (errorDetail != null && !errorDetail.isEmpty()) {
                    message += String.format(context.getString(R.string.server_error_detail), errorDetail);
                }
            } else if (errorDetail != null && !errorDetail.isEmpty()) {
                message = String.format(context.getString(R.string.server_error), errorDetail);
            } else {
                message = context.getString(R.string.server_error_no_info);
            }
        }else{
            // Without a context no resources can be read, so fixed English text is returned and
            // the null is logged.
            message = "Server Error";
            Logger.getInstance().logError("Context cannot be null in generateServerErrorMessage");
        }

        return message;
    }
}
