package com.intuit.spc.authorization.handshake.internal.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.Logger;

import java.util.Locale;

/** Helper class for reporting user agents on HTTP calls.
 */
public class HttpUserAgent
{
    /**
     * Set once by initialize; getInstance returns null until then.
     */
    private static HttpUserAgent sHttpUserAgent;

    /** Initializes the HTTP User Agent class with information from the given Android context.
     * If the class is already initialized, then this method will not re-initialize it.
     */
    public static synchronized void initialize(Context androidContext)
    {
        if (sHttpUserAgent != null)
        {
            return;
        }

        sHttpUserAgent = new HttpUserAgent(androidContext);
    }

    /** Gets the HTTP User Agent instance.
     */
    public static HttpUserAgent getInstance()
    {
        return sHttpUserAgent;
    }

    private String mText;

    private HttpUserAgent(Context androidContext)
    {
        mText = generateText(androidContext);
    }

    private String generateText(Context androidContext)
    {
        /* Product Token Sources:
             Identifier            - Java Package
             Product Version       - Static Value: "6.3.7"
             Application Name      - Generated from androidContext.packageName
             Application Version   - Generated from PackageInfo.versionName
             Platform Name         - Static Value: "Android"
             Platform Version      - Generated from Build.VERSION.SDK_INT
         */
        final String identifier = AuthorizationClient.class.getPackage().getName();
        final String productVersion = "6.3.7";
        final String platformName = "Android";
        final int platformVersion = Build.VERSION.SDK_INT;

        String applicationName;
        // Defaults stay in the header when the context is null or the package lookup fails, so the
        // format below always has values.
        String applicationVersion = "0";
        long versionCode = 0;

        if (androidContext == null)
        {
            final String errorMessage = "androidContext is null";
            Logger.getInstance().logError(errorMessage);
            applicationName = "Unknown AppName(Context=null)";
        }
        else
        {
            try
            {
                PackageInfo packageInfo =
                        androidContext.getPackageManager().getPackageInfo(androidContext.getPackageName(), 0);
                // Set only after getPackageInfo succeeds, so a lookup failure leaves the catch
                // branch to name the cause instead.
                applicationName = androidContext.getPackageName();
                applicationVersion = packageInfo.versionName;
                versionCode = getVersionCode(packageInfo);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                applicationName = "Unknown AppName(PackageManager error=" + e.getMessage() + ")";
                Logger.getInstance().logError(applicationName + ". Detail:" + e.toString());
            }
        }

        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale is.
        final String text =
                String.format(Locale.US, "%s/%s %s/%s (%d) %s/%d", identifier, productVersion, applicationName,
                              applicationVersion, versionCode, platformName, platformVersion);

        return text;
    }

    /**
     * getLongVersionCode exists only from API 28 (P); older devices read the int field.
     */
    private static long getVersionCode(PackageInfo packageInfo)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            return packageInfo.getLongVersionCode();
        }
        else
        {
            return packageInfo.versionCode;
        }
    }

    /** Gets the HTTP user agent as a string that can be sent as the HTTP "User-Agent" header value.
     */
    public String getText()
    {
        return mText;
    }
}
