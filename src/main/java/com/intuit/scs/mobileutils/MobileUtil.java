package com.intuit.scs.mobileutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MobileUtil {

    private static String s_TAG = "MobileUtil";

    /*
     * Called to load the properties from the file located in the assets directory
     * Return NULL upon failure
     */
    public static Properties loadPropertiesFromAssets(Context context, String fileName) {
        AssetManager resourceManager = context.getResources().getAssets();

        // Reference a property file in the assets directory
        Properties properties = null;
        try {
            InputStream propertiesStream = resourceManager.open(fileName);
            // Once a property file is opened, we need a Properties object to load in the properties for us
            properties = new Properties();
            properties.load(propertiesStream);

            Log.d(s_TAG, "The properties are now loaded from the asset file: " + fileName);
            Log.d(s_TAG, "Properties: " + properties);
        } catch (IOException e) {
            Log.e(s_TAG, "Error!  Failed to open the properties file in the assets directory: " + fileName);
            e.printStackTrace();
            // fall through and return null
        }

        return properties;
    }

    /*
     * Called to load the properties from the file located in the raw directory
     * Return NULL upon failure
     */
    public static Properties loadPropertiesFromRawResource(Context context, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Resources.NotFoundException ex) {
            Log.e(s_TAG, "Error!  Unable to find the raw resource: " + ex);
            return null;
        }
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e(s_TAG, "Error!  Failed to open the property file");
            return null;
        }

        Log.d(s_TAG, "The properties are now loaded from the raw resource.");
        Log.d(s_TAG, "Properties: " + properties);

        return properties;
    }

    /*
     * Called to load the contents of a file into a string
     */
    public static String readFileIntoString(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        byte[] buffer;
        try {
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On failure this message text is returned instead of null, so callers cannot tell it
        // apart from real file content.
        return "Error!  Failed to read the file into string.";
    }

    /*
     * Called to display a modal AlertDialog
     */
    public static void showAlertDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /*
     * Called to display a modal AlertDialog
     */
    public static void showAlertDialog(Context context, int titleId, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /*
     * Called to display a modal AlertDialog
     */
    public static void showAlertDialog(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /*
     * Called to display a modal AlertDialog
     */
    public static void showAlertDialog(Context context, int titleId, String message) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /*
     * Called to display a modal AlertDialog
     */
    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /*
     * Called to check whether the device layout size is at least the given size
     */
    public static boolean isLayoutSizeAtLeast(Context context, int minimumSize) {
        // Only the size bits of screenLayout are compared. The size constants rise from small to
        // xlarge, so >= means "this size or larger".
        int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // An undefined size always counts as too small.
        if (layoutSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
            return false;
        }

        return layoutSize >= minimumSize;
    }

    /*
     * Called to check if the device size is a tablet
     */
    public static boolean isTablet(Context context) {
        return isLayoutSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /*
     * Called to check if the device size is an XL tablet
     */
    public static boolean isXLTablet(Context context) {
        return isLayoutSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /*
     * Called to test whether the network is reachable
     */
    public static boolean isNetworkReachable() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet("http://www.google.com");
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode < 400) {
                return true;
            }
        } catch (ClientProtocolException e) {
            Log.e(s_TAG, "Caught ClientProtocolException: " + e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e(s_TAG, "Caught IOException: " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e(s_TAG, "Caught Exception: " + e.getLocalizedMessage());
        }

        return false;
    }
}
