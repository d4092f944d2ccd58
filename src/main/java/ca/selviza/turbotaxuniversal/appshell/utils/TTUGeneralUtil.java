package ca.selviza.turbotaxuniversal.appshell.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import com.google.android.gms.common.GoogleApiAvailability;
import com.intuit.spc.authorization.dto.IdentityEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A general utils class with various utilities.
 */
public class TTUGeneralUtil {
    private static final String TAG = "TTUGeneralUtil";

    /**
     * Check if device is connected to the network.
     *
     * @param context a context
     * @return true if network is connected; false otherwise.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo() returns null when there is no default network, which counts
            // as not connected.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            connected = (ni != null && ni.isConnected());
        }
        return connected;
    }

    /**
     * Redirect to the default web browser without user permission.
     *
     * @param aContext an activity context
     * @param url      - a url for the default browser to launch.
     */
    public static void redirectToBrowserWithoutConfirmation(Activity aContext, String url) {
        // Generate a new intent to redirect to a web browser.
        if (aContext != null && url != null) {
            try {
                Intent intent = createOpenInBrowserIntent(aContext, Uri.parse(url));
                aContext.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.REDIRECT_TO_BROWSER_FAILED, StartupEvents.StartUpEventType.REDIRECT_TO_BROWSER, "url=" + url);
            }
        } else {
            Logger.e(Logger.Type.CONSOLE, "AppShell", "No activity context / redirect url available to handle this url request");
        }
    }

    /**
     * Redirect to the default web browser, a alert pops up for user to confirm.
     *
     * @param activity an activity context
     * @param url      - a url for the default browser to launch.
     */
    public static void redirectToBrowser(Activity activity, String url) {
        // Generate a new intent to redirect to a web browser.
        if (activity != null && url != null) {
            alertBeforeRedirectToBrowser(activity, url);
        } else {
            Logger.e(Logger.Type.CONSOLE, "AppShell", "No activity context / redirect url available to handle this url request");
        }
    }

    /**
     * Redirect to an installed email app on the device. A alert pops up for user to confirm.
     *
     * @param activity an activity context
     * @param url      - a url (default = mailto) for an email app to be launched.
     */
    public static void redirectToEmail(Activity activity, String url) {
        // Recorded before the null check so every attempt is counted, including ones that then
        // fail.
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.REDIRECT_TO_EMAIL, null, "Activity: " + activity);
        if (activity != null && url != null) {
            alertBeforeRedirectToEmail(activity, url);
        } else {
            Logger.e(Logger.Type.CONSOLE, "AppShell", "No activity context / redirect url available to handle this url request");
            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.REDIRECT_TO_EMAIL_FAILED, null);
        }
    }

    /**
     * Alert the user before redirecting the offer to the default web browser.
     *
     * @param aContext {@link Activity}
     * @param url      - a url for the default browser to launch.
     */
    private static void alertBeforeRedirectToBrowser(final Activity aContext, final String url) {
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.REDIRECT_TO_BROWSER, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(aContext);
        alertBuilder.setTitle(R.string.open_in_browser_permission_title);
        alertBuilder.setMessage(R.string.open_in_browser_permission_message);
        alertBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Intent intent = createOpenInBrowserIntent(aContext, Uri.parse(url));
                    aContext.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.REDIRECT_TO_BROWSER_FAILED, StartupEvents.StartUpEventType.REDIRECT_TO_BROWSER, "url=" + url);
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.setCancelable(true);

        final AlertDialog dialog = alertBuilder.create();
        // Showing a dialog on a finishing activity can fail because its window is being removed,
        // so the dialog is only shown while the activity is alive. The event is still recorded
        // even when nothing is shown.
        if (!aContext.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Alert before redirecting to an installed email app on the device.
     *
     * @param aContext an activity context
     * @param url      - a url (e.g. mailto)for an email app to be launched.
     */
    private static void alertBeforeRedirectToEmail(final Activity aContext, final String url) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(aContext);
        alertBuilder.setTitle(R.string.open_in_email_permission_title);
        alertBuilder.setMessage(R.string.open_in_email_permission_message);
        alertBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    aContext.startActivity(createOpenWithEmailIntent(url));
                } catch (ActivityNotFoundException anf) {
                    // The no-email-app alert opens from inside the confirm dialog's click handler,
                    // after that dialog has been dismissed.
                    alertNoEmailAppAvailable(aContext);
                    TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.REDIRECT_TO_EMAIL_FAILED_NO_EMAIL_APP, StartupEvents.StartUpEventType.REDIRECT_TO_EMAIL);
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.setCancelable(true);
        final AlertDialog dialog = alertBuilder.create();
        if (!aContext.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Alert the user when no email app exists on the device.
     *
     * @param activity an activity context
     */
    private static void alertNoEmailAppAvailable(Activity activity) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(R.string.no_email_app_title);
        alertBuilder.setMessage(R.string.no_email_app_message);
        alertBuilder.setNegativeButton(R.string.OK, null);
        alertBuilder.setCancelable(true);
        AlertDialog dialog = alertBuilder.create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Create an intent to the default web browser.<br>
     *
     * @param context {@link Context}
     * @param uri     {@link Uri}
     * @return the intent to the default browser.
     */
    private static Intent createOpenInBrowserIntent(Activity context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK opens the browser in its own task rather than on top of this app's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        /**
         * If the url is not on the TurboTax domain, the plain view intent is used.
         */
        if (!uri.getHost().contains("turbotax.intuit.com")) {
            return intent;
        }

        /**
         * Resolve the default handler for the intent.
         */
        final PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        /**
         * Check if the above 'resolveInfo' contains a ActivityPicker class.
         * If not, just return the intent and skip the rest.
         */
        if (!resolveInfo.activityInfo.name.endsWith("ResolverActivity")) {
            return intent;
        }

        /**
         * Filter out the apps that support the "http:" intents and also not our turbotax app (i.e., don't send offers back to our app.
         */
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Without handlers there is nothing to choose between, so the plain intent is returned and
        // startActivity will throw ActivityNotFoundException for the caller to record.
        if (resInfos.isEmpty()) {
            return intent;
        }

        /**
         * Sort the list by the names of the apps
         */
        Collections.sort(resInfos, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo info1, ResolveInfo info2) {
                return packageManager.getApplicationLabel(info1.activityInfo.applicationInfo).toString()
                        .compareToIgnoreCase(packageManager.getApplicationLabel(info2.activityInfo.applicationInfo).toString());
            }
        });

        for (ResolveInfo handlerInfo : resInfos) {
            String packageName = handlerInfo.activityInfo.packageName;
            // Leaves this app out of the chooser so a TurboTax link is never sent back into the
            // app that opened it.
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            targetedShareIntents.add(new Intent(Intent.ACTION_VIEW).setData(uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(packageName));
        }
        // The last collected intent becomes the chooser's main target and the rest go in as
        // initial intents; with the alphabetical sort this puts the app whose label sorts last as
        // the main target. If every handler was this app, the list is empty here and remove(-1)
        // throws IndexOutOfBoundsException.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), context.getString(R.string.open_in_browser_chooser_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        return chooserIntent;
    }

    /**
     * Create an intent to redirect to an installed email app.
     *
     * @param url - email uri (e.g., mail to).
     * @return created intent to redirect to an installed email app.
     */
    private static Intent createOpenWithEmailIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Check if the device has Google play services.
     *
     * @param context a context
     * @return Google play services status.
     * @throws SecurityException - this class catches it.
     */
    public static int getGooglePlayServicesStatus(Context context) throws SecurityException {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }


    /**
     * Function to check if the app is running in the Emulator (board reported as "unknown").
     **/
    public static boolean isEmulator() {
        boolean isDeviceEmulator = TextUtils.equals(Build.BOARD, "unknown");
        Logger.d(Logger.Type.CONSOLE, "DEVICETYPE", "Hardware is :: " + (isDeviceEmulator ? " Emulator" : "Device (" + Build.BOARD + ")"));
        return isDeviceEmulator;
    }

    /**
     * Returns network type of the device.
     *
     * @param ctx The context.
     * @return string representation of the device's network type.
     */
    public static String networkType(Context ctx) {
        StringBuilder result = new StringBuilder();
        // Codes from TTUNetworkUtil: 0 = none, 1 = wifi, 2 = mobile; any other value is reported
        // as "unknown".
        int networkStatus = TTUNetworkUtil.getNetworkType(ctx);
        // 0 = none, 1 = wifi, 2 = mobile
        switch (networkStatus) {
            case 2:
                result.append("mobile");
                result.append(" subType=");
                result.append(TTUNetworkUtil.getMobileNetworkType(ctx));
                break;
            case 0:
                result.append("none");
                break;
            case 1:
                result.append("wifi");
                result.append(" speedMbps=");
                result.append(TTUNetworkUtil.getWifiSpeed(ctx));
                break;
            default:
                result.append("unknown");
                break;
        }

        return result.toString();
    }

    /**
     * Get bitmap from specified uri.
     *
     * @param context  Context - a context.
     * @param fileName String - a file path (uri).
     * @return Bitmap
     */
    public static Bitmap getBitmapFromAsset(Context context, final String fileName) {
        final AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            // On failure inputStream stays null and decodeStream returns null, so callers get null
            // for a missing asset. The stream is not closed here.
            inputStream = assetManager.open(fileName);
        } catch (final IOException e) {
            Logger.d(Logger.Type.CONSOLE, "getBitmapFromAsset() ", "Image Not Found");
        }
        return BitmapFactory.decodeStream(inputStream);
    }

    public static boolean isTabletDevice() {
        // 600dp smallest width is the usual tablet threshold, so it does not change with rotation.
        return TurboTaxUniversalApp.getInstance().getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Get identity environment. This environment determines which
     * set of client credentials to use for the OAuth2 sign in challenge
     */
    public static IdentityEnvironment getIdentityEnvironment() {
        // isProd() always returns true, so this always gives PROD.
        return isProd() ? IdentityEnvironment.PROD : IdentityEnvironment.E2E;
    }

    /**
     * @return always true.
     */
    public static boolean isProd() {
        return true;
    }

    /**
     * Get signing out message.
     *
     * @param aContext {@link Context}
     * @param isClickToTaxHome true to show the tax home message instead of the sign out message
     * @return a view.
     */
    public static View getSigningOutView(Context aContext, boolean isClickToTaxHome) {
        View loadingView = null;

        if (aContext != null) {
            LayoutInflater inflater = ((LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            loadingView = inflater.inflate(R.layout.ttu_loading_screen, null);
            TTUTextView msgView = loadingView.findViewById(R.id.creatingSecureTitle);
            TTUTextView descView = loadingView.findViewById(R.id.creatingSecureDescription);
            // Only the title is used in this screen; the description line is hidden.
            descView.setVisibility(View.GONE);
            if (isClickToTaxHome) {
                msgView.setText(R.string.taking_you_to_tax_home);
            } else {
                msgView.setText(R.string.signout_loading_message);
            }
            msgView.setTypeface(FontLibrary.getTypeface(aContext, FontLibrary.FONT_MEDIUM));
        }

        return loadingView;
    }

    /**
     * Check if the device has telephony services.
     *
     * @param context a context
     * @return true if the device has a telephony service; false otherwise.
     */
    public static boolean hasTelephonyService(Context context) {
        if (context != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String type, String pkgPrefix) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType(type);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resInfo : resolveInfos) {
            String packageName = resInfo.activityInfo.packageName;
            // Only the package name is lowercased, so pkgPrefix has to be lowercase to match, e.g.
            // "com.example" matches "Com.Example.mail".
            if (packageName.toLowerCase().startsWith(pkgPrefix))
                return true;
        }
        return false;
    }

    /**
     * Return whether to show the refund monitor (Today's federal refund / Today's state refund) in the main content area.
     */
    public static boolean shouldShowRefundMonitorInContentArea(Context context) {
        return (context != null && context.getResources().getBoolean(R.bool.show_refund_in_content_area));
    }

    public static boolean isApiSupportedByDevice(int requiredApiVersion) {
        return Build.VERSION.SDK_INT >= requiredApiVersion;
    }

    /**
     * Get a simple instance name.
     *
     * @param instance the instance.
     * @return a simple instance name.
     */
    public static String getSimpleInstanceName(Object instance) {
        String instanceHashCode;
        String fullInstanceName = instance.toString();
        // Object.toString() defaults to "ClassName@hash"; the part after the first '@' is kept and
        // put after the simple class name, e.g. "a.b.Foo@1f2e" gives "Foo@1f2e". Without an '@'
        // the whole string is used.
        int atIndex = fullInstanceName.indexOf("@");
        if (atIndex != -1) {
            instanceHashCode = fullInstanceName.substring(atIndex + 1, fullInstanceName.length());
        } else {
            instanceHashCode = fullInstanceName;
        }

        return instance.getClass().getSimpleName() + "@" + instanceHashCode;
    }

    public static String getLoggableUrl(String url) {
        String ret = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            ret = uri.getScheme() + "://" + uri.getHost();
        }
        return ret;
    }

    public static String readFileFromAssets(String name, Context context) {
        try {
            InputStream is = context.getAssets().open(name);
            // available() is taken as the full asset size and a single read() is relied on to fill
            // the buffer; the text is decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.e(Logger.Type.CONSOLE, TAG, "IOException read from assets", ex);
            return null;
        }
    }

    public static boolean isProdRelease() {
        return isProd();
    }

    public static int getCurrentYear() {
        int configTaxYear = Configuration.getAppCurrentTaxYear();
        // A negative value means the configured tax year is not set, so 2020 is used.
        if (configTaxYear < 0) {
            configTaxYear = 2020;
        }
        return configTaxYear;
    }

    public static String getMainServerCurrentYear(Context context) {
        // The current year is placed into the main_server string resource as a format argument.
        return context.getString(R.string.main_server, TTUGeneralUtil.getCurrentYear());
    }

    public static int convertToPx(float density, int dp) {
        // The dp value is multiplied by the density as given, e.g. dp 3 at density 2.5 gives 7;
        // the fraction is dropped, not rounded.
        return (int) (density * dp);
    }
}
