package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.TrustedFacets;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

public class FacetIDsValidator
{
    public static final String logTag = "FacetIDsValidator";

    public final String appId;
    public final Context context;
    public SharedPreferences preferences;

    public FacetIDsValidator(String appId, Context context)
    {
        this.context = context;
        this.appId = appId;
    }

    public static boolean isHttpsUrl(String facetId)
    {
        try
        {
            URL url = new URL(facetId);
            return "https".equals(url.getProtocol());
        }
        catch (MalformedURLException e)
        {
            Logger.w(logTag, facetId + " Invalid URL.");
            return false;
        }
        catch (Exception e)
        {
            Logger.e(logTag, "Error while checking URL protocol is https or not", e);
            return false;
        }
    }


    /** Check a particular facet ID to see if it is trustworthy
     *
     * @param facetID - the facet ID to check
     * @param checkAppID - true if we should fall back on verifying the host of App ID against the host of facet ID
     * @param isLocal - true if the request is local
     * @return the trusted facet ID
     */
    public final String checkFacetId(String facetID, boolean checkAppID, boolean isLocal, Version requestedVersion)
    {
        Logger.d(logTag, String.format("Checking facet ID: facetID=%s AppID=%s", facetID, appId));

        // if no app ID specified, trust everything, just return the facet ID we were given
        if (appId == null || appId.length()==0)
        {
            Logger.d(logTag, "Facet ID trusted because App ID is blank");
            return facetID;
        }

        // if App ID is not HTTPS, accept only a facet ID matching it
        if (!isHttpsUrl(appId))
        {
            if (!facetID.equals(appId))
            {
                throw new UafException(Outcome.PROTOCOL_ERROR, "App ID is not HTTPS");
            }

            Logger.d(logTag, "Facet ID trusted because it matches the App ID");
            return facetID;
        }

        // trust everything called locally - no need to check facet IDs or anything else
        if (isLocal)
        {
            Logger.d(logTag, "Facet ID trusted because this is a local request");
            return facetID;
        }

        // if we made it here, App ID is HTTPS

        // if the host for App ID matched the host for caller,
        boolean doCheck = false;
        try
        {
            // The host check runs only when the caller asks for it, which means only for browser
            // origins and referrer-derived facets. The hosts are compared case-insensitively and
            // ports are ignored.
            doCheck = checkAppID && new URL(appId).getHost().compareToIgnoreCase(new URL(facetID).getHost()) == 0;
        }
        catch (MalformedURLException err)
        {
            throw new UafException(Outcome.APP_NOT_FOUND, "App ID is an invalid URL");
        }

        // ... then this facetID is trusted
        if (doCheck)
        {
            Logger.d(logTag, "Facet ID trusted because the host matches the App ID");
            return facetID;
        }

        // if we made it here, we need to read shared prefs
        if (Mfac.Instance().getContext() != null)
        {
            preferences = Mfac.Instance().getContext().getSharedPreferences(getPreferencesFileName(), Context.MODE_PRIVATE);
        }
        else
        {
            preferences = context.getSharedPreferences(getPreferencesFileName(), Context.MODE_PRIVATE);
        }

        // compare information in the retrieved facet list against the called facet ID
        boolean trusted = false;
        String ids = null;
        // Try the cached list first and force a download only if that misses, because values()
        // yields CheckDefaultPeriod before ForceUpdate, so at most two passes are made.
        for(CacheUpdateStrategy pol : CacheUpdateStrategy.values())
        {
            // This call replaces the "ids" preference in place, so the list has to be read again
            // after each pass rather than once before the loop.
            refreshTrustedFacets(pol, appId, requestedVersion, 0);
            ids = preferences.getString("ids", null);

            String facetIdPrefix = null;
            // take facetID and calculate:
            try
            {
                URL facetURL = new URL(facetID);
                facetIdPrefix = facetURL.getProtocol() + "://" + facetURL.getAuthority();
                Logger.d(logTag, "facetURL scheme+host+port: " + facetIdPrefix);
            }
            catch(MalformedURLException err)
            {
                // facetID was not a valid URL, so no point taking scheme + host + port
            }

            // take the stored IDs
            if (ids == null || ids.length() == 0)
            {
                Logger.i(logTag, "IDS list is empty");
            }
            else
            {
                // The stored list ends with a trailing comma, and split drops the resulting empty
                // last element, so no blank entry is compared.
                String[] facetList = ids.split(",");

                for (String passedFacetID : facetList)
                {

                    // iterate over keys in the sharepref list
                    // if facet URL prefix is not null and equals the facet URL prefix, return the original facet ID passed by the caller
                    if (facetIdPrefix != null)
                    {
                        try
                        {
                            URL passedFacetIDURL = new URL(passedFacetID);
                            if (facetIdPrefix.equalsIgnoreCase(passedFacetIDURL.getProtocol() + "://" + passedFacetIDURL.getAuthority()))
                            {
                                trusted = true;
                                break;
                            }
                        }
                        catch (MalformedURLException err)
                        {
                            // preference key was not a valid URL, continue to next key
                        }
                    }

                    // if facet ID matches a key in the sharepref list, return the original facet ID passed by the caller
                    if (facetID.equals(passedFacetID))
                    {
                        trusted = true;
                        break;
                    }
                }
            }

            // if not found, call refreshTrustedFacets()
            // then, repeat, if not found, fail to retrieve a facet ID
            if (trusted)
            {
                Logger.d(logTag, "Facet ID trusted because it is in the list");
                return facetID;
            }
        }

        // failed to retrieve a facetID
        throw new UafException(Outcome.APP_NOT_FOUND, "Facet ID is not trusted");
    }

    /**
     * This runs once per process: the static set is shared by all instances, and synchronization
     * keeps two first callers from both filling it. A config value that is an empty string leaves
     * the set empty, which turns TLD checking off.
     */
    public final synchronized void loadPublicSuffixes()
    {
        if(publicSuffixes != null)
        {
            return;
        }

        publicSuffixes = new HashSet<>();
        JsonElement pslElement = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.publicSuffixList);
        String psl = pslElement.getAsString();

        if(!psl.isEmpty())
        {
            String[] publicSuffixArray = psl.split("\n");
            publicSuffixes.addAll(Arrays.asList(publicSuffixArray));
        }
    }

    /**
     * Calculates a FacetID from the signing certificate of a package
     * @param packageName the caller package name
     * @return formatted FacetID
     */
    public final String getApkKeyHash(String packageName)
    {
        PackageManager pm;
        PackageInfo pi;
        Signature[] signatures;
        MessageDigest md;
        pm = this.context.getPackageManager();
        try
        {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = pi.signatures;
            // Only the first signer is hashed; a package without signatures yields null.
            if (signatures.length > 0)
            {
                md = MessageDigest.getInstance("SHA1");
                md.update(pi.signatures[0].toByteArray());
                // The result is the base64 SHA-1 of the certificate with no padding and no line
                // breaks, which is the form expected after the android:apk-key-hash: prefix.
                String hash = Base64.encodeToString(md.digest(), Base64.NO_PADDING|Base64.NO_WRAP);
                return "android:apk-key-hash:" + hash;
            }
        }
        catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {
            Logger.e(logTag, "Failed to generate FacetID for " + packageName, e);
        }
        return null;
    }

    public final Boolean isAllowedBrowser(String packageName)
    {
        JsonElement allowedBrowsersElement = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.allowedBrowsers);
        if(allowedBrowsersElement != null)
        {
            JsonArray allowedBrowsers = allowedBrowsersElement.getAsJsonArray();

            for(JsonElement allowedBrowserElement : allowedBrowsers)
            {
                String allowedBrowser = allowedBrowserElement.getAsString();
                if(packageName.equals(allowedBrowser))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public String validateCaller(int callerPid, int callerUid, Activity callerActivity, String origin, boolean local, Version requestedVersion)
    {
        boolean checkAppID = false;   // default value; may get set to true later
        String facetIDStr = null;

        // if originUrl is specified, they caller is a browser
        // only browsers can use the originUrl
        if (origin != null)
        {
            if (!isHttpsUrl(origin))
            {
                throw new UafException(Outcome.APP_NOT_FOUND, "Origin is not HTTPS.");
            }

            if (local)
            {
                // ensure the local callers hold the ACT_AS_WEB_BROWSER permission
                if (context.checkPermission("org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER", callerPid, callerUid) == PackageManager.PERMISSION_DENIED)
                {
                    throw new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied");
                }
            }
            else
            {
                // ensure the calling app is on the allowed browsers list
                String callingPackage = callerActivity.getCallingPackage();
                // The allowed-browsers list holds APK key-hash facet IDs, not package names, so
                // the caller's hash is compared.
                if (!isAllowedBrowser(getApkKeyHash(callingPackage)))
                {
                    throw new UafException(Outcome.FAILURE, "Access denied: " + callingPackage + " is not allowed.");
                }

                // check manifest permission 'ACT_AS_WEB_BROWSER'
                PackageManager pm = context.getPackageManager();
                boolean isSystemApp = false;
                try
                {
                    PackageInfo pi = pm.getPackageInfo(callingPackage, PackageManager.GET_PERMISSIONS);
                    String[] requestedPermissions = pi.requestedPermissions;

                    if (requestedPermissions != null)
                    {
                        for (String currentPermission : requestedPermissions)
                        {
                            // Because matches treats its argument as a regex, the dots match any
                            // character, so this is not an exact string comparison.
                            if (currentPermission.matches("org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER"))
                            {
                                isSystemApp = true;
                                break;
                            }
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Logger.e(logTag, "Failed to get requestedPermissions for " + callingPackage, e);
                }
                if (!isSystemApp)
                {
                    throw new UafException(Outcome.FAILURE, "ACT_AS_WEB_BROWSER permission denied");
                }
            }

            // clean up trailing path from origin
            try
            {
                String postfix;
                URI urlObj = new URI(origin);
                postfix = urlObj.getPath();
                // The origin is cut at the slash that starts the path, leaving scheme and
                // authority.
                if (postfix.length() > 0)
                {
                    origin = origin.substring(0, origin.indexOf('/', origin.indexOf("://") + 3));
                }

                // if origin contains default port after host for scheme https
                int port = urlObj.getPort();
                // An explicit :443 on HTTPS is removed so that the origin compares equal to its
                // form without a port.
                if (port != -1 && urlObj.getScheme().equalsIgnoreCase("https") && port == 443)
                {
                    origin = origin.split(":443")[0];
                }

                // A trailing slash is added, so the resulting facet ID always ends with "/".
                if (!origin.endsWith("/"))
                {
                    origin += "/"; // append "/" at the end of the origin
                }
            }
            catch (URISyntaxException e)
            {
                // An origin that cannot be parsed falls through to the referrer lookup below.
                origin = null;
                Logger.e(logTag, "Error while resolving FacetID", e);
            }
            // Browser origins may be trusted on host match with the App ID alone.
            checkAppID = true;
        }
        else
        {
            if (local)
            {
                // caller is a local app, resolve it by its uid
                origin = getCallerApkKeyHash(callerUid, null);
            }
            else
            {
                // caller is external, take the calling package from the activity
                origin = getCallerApkKeyHash(callerUid, callerActivity);
            }
        }

        if (origin == null)
        {
            // The referrer path is used only on API level 23 and up; on older versions a null
            // origin fails directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // take the Referrer
                Logger.d(logTag, "Trying mReferrer for App Links approved browser");
                try
                {
                    if (callerActivity != null)
                    {
                        Field referrerField;
                        // This reads the private referrer field reflectively to learn which
                        // package launched the activity. Any reflection failure is caught below
                        // and leads to APP_NOT_FOUND.
                        referrerField = Activity.class.getDeclaredField("mReferrer");
                        referrerField.setAccessible(true);
                        String activityReferrer = (String) referrerField.get(callerActivity);
                        if (activityReferrer != null)
                        {
                            Logger.d(logTag, "Possible browser caller is: " + activityReferrer);
                            if (isAllowedBrowser(getApkKeyHash(activityReferrer)))
                            {
                                String facetURLReferrer = callerActivity.getReferrer().toString();
                                if (facetURLReferrer != null)
                                {
                                    Logger.d(logTag, "facetURL from getReferrer() is: " + facetURLReferrer);
                                    try
                                    {
                                        URL facetURL = new URL(facetURLReferrer);
                                        facetIDStr = facetURL.getProtocol() + "://" + facetURL.getAuthority();
                                        // The facet is lowercased scheme plus authority and is
                                        // then checked like any other browser origin, with the
                                        // host check enabled.
                                        facetIDStr = facetIDStr.toLowerCase();
                                        facetIDStr = checkFacetId(facetIDStr, true, local, requestedVersion);
                                    }
                                    catch (MalformedURLException err)
                                    {
                                        facetIDStr = null;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    facetIDStr = null;
                    Logger.e(logTag, "There was a problem getting the facetURL", e);
                }
            }
            if (facetIDStr == null)
            {
                throw new UafException(Outcome.APP_NOT_FOUND, "Failed to retrieve facetID");
            }
        }
        else
        {
            facetIDStr = checkFacetId(origin, checkAppID, local, requestedVersion);
        }
        return facetIDStr;
    }

    /**
     * This function matches the host of the passed in URL against the public suffix list
     * and returns the longest public suffix found in the hostname
     * TLD checking is only enabled if the public suffix list is not empty
     * @param testHostURL - the URL whose hostname is matched against the public suffixes
     * @return the matching public suffix, an empty string if the public suffix list is empty, or null if no match is found
     */
    public final String findMatchingSuffix(String testHostURL)
    {
        loadPublicSuffixes();

        // An empty string here means "no restriction"; matchesHostSuffix treats an empty suffix as
        // matching every HTTPS host.
        if(publicSuffixes.isEmpty())
            return "";

        Logger.i(logTag, "TLD checking is enabled.");
        String matchingSuffix = null;
        try
        {
            URL url = new URL(testHostURL);
            String hostName = url.getHost();
            int dotIndex = -1;
            // Strip one leading label per pass and stop at the first hit, so the longest suffix
            // wins. For example, a.b.co.uk tries a.b.co.uk, then b.co.uk, then co.uk, then uk. The
            // pre-increment skips the dot found in the previous pass, and the loop ends once no
            // dot is left.
            do {
                dotIndex++;
                hostName = hostName.substring(dotIndex);
                if (publicSuffixes.contains(hostName))
                {
                    matchingSuffix = hostName;
                    break;
                }
                dotIndex = hostName.indexOf('.');
            }while (dotIndex != -1);
        }
        catch (MalformedURLException err)
        {
            Logger.e(logTag, "Failed to parse URL", err);
        }

        return matchingSuffix;
    }

    /**
     * This function refreshes the stored trusted facet IDs if needed, downloading them from the App ID server
     * it updates the stored IDs in the preferences after the retrieval attempt
     *
     * Behavior depends on the Enum passed in:
     *
     * ForceUpdate - always updates the stored IDs by going to the Internet
     *
     * CheckDefaultPeriod - checks the expiry time from previous facetID retrieval and if not expired returns without downloading
     *     if expired, goes to the internet and updates the stored IDs (also updating the expiry time)
     *
     * @param appID - appID to contact to get the TrustedFacets using the App ID support protocol
     * @param redirectCounter - number of redirects already followed
     */
    public final void refreshTrustedFacets(CacheUpdateStrategy policy, String appID, Version requestedVersion, int redirectCounter)
    {
        boolean updateNeeded = false;

        // get entries list based on strategy

        if((policy == CacheUpdateStrategy.ForceUpdate)
                ||   (policy == CacheUpdateStrategy.CheckDefaultPeriod &&  new Date().getTime() > preferences.getLong("expireTime", 0)))
            // situation when it is time to make a full force update
        {
            Logger.i(logTag, "Need to update TrustedFacets list based on " + policy + " policy");
            updateNeeded = true;
        }
        else  // the cached list has not expired yet
        {
            Logger.i(logTag, "TrustedFacets list is up to date.");
        }
        if(updateNeeded)
        {
            StringBuilder jsPrefs = new StringBuilder();
            boolean success = false;
            try
            {
                HttpClient client = new HttpClient(appID, HttpClient.HttpMethod.GET, context);

                String[] allowedSslProtocols = null;
                JsonElement allowedSslProtocolsElement = Mfac.Instance().getConfig().get(AppSDKConfig.Key.allowedSslProtocols);

                if(allowedSslProtocolsElement != null)
                {
                    allowedSslProtocols = new Gson().fromJson(allowedSslProtocolsElement, String[].class);
                }

                client.setAllowedSSLProtocols(allowedSslProtocols);

                // Redirects are handled by hand so that each hop must carry the
                // FIDO-AppID-Redirect-Authorized header and an HTTPS Location.
                client.setFollowRedirects(false);
                client.addHeader("Accept", "application/fido.trusted-apps+json");

                client.sendRequest();

                // communicate to the server with GET method
                int responseStatus = client.getStatusCode();

                // redirect
                if (responseStatus >= 300  &&  responseStatus < 400)
                {
                    Logger.i(logTag, "HTTP response status:" + responseStatus);
                    // check if connection and or redirection is trusted and allowed or not!
                    String isAuthorized = client.getHeader("FIDO-AppID-Redirect-Authorized", 0);

                    if (isAuthorized != null && isAuthorized.matches("true"))
                    {
                        String newLocation = client.getHeader("Location", 0);
                        if (newLocation != null && isHttpsUrl(newLocation))
                        {
                            // an authorized redirect leaves the stored IDs untouched here
                            success = true;
                            // The counter starts at 0, so at most five redirects are followed
                            // before the attempt stops.
                            if (redirectCounter >= 5)
                            {
                                Logger.e(logTag, "Failed to get FacetIDs list - too much redirections!");
                                return;
                            }

                            // repeat the connection to the new location
                            refreshTrustedFacets(policy, newLocation, requestedVersion, redirectCounter + 1);
                            return;
                        }
                    }

                    Logger.e(logTag, "Missing or incomplete FIDO-AppID-Redirect-Authorized header");
                }
                else if (responseStatus == 200) // get TrustedFacets JSON
                {
                    // The \A delimiter makes a single next() call return the whole stream.
                    Scanner s = new Scanner(client.getResponse()).useDelimiter("\\A");
                    String content = null;
                    if (s.hasNext())
                    {
                        content = s.next();
                    }
                    s.close();

                    if (content == null || content.length() == 0)
                    {
                        Logger.e(logTag, "The response is empty");
                        return;
                    }

                    Logger.i(logTag, "facetID file:" + content);
                    Gson gson = StrictTypeAdapter.GsonBuilder().create();

                        TrustedApps ta = gson.fromJson(content, TrustedApps.class);
                        if (!ta.isValid())
                        {
                            Logger.e(logTag, "Trusted apps structure is invalid");
                            return;
                        }

                        TrustedFacets[] trustedFacets = ta.trustedFacets;
                        // Only entries whose version is 1.0 are used, whatever version was
                        // requested.
                        Version requestVersion = new Version((short)1, (short)0);

                        // find what sort of match we have with the facet passed in
                        String matchingSuffix = findMatchingSuffix(this.appId);

                        for (TrustedFacets trustedFacet : trustedFacets)
                        {
                            //version is 1.0
                            if (trustedFacet.version.equals(requestVersion))
                            {
                                if (trustedFacet.ids != null)
                                {
                                    // Get trusted IDs from new preference
                                    List<String> ids = trustedFacet.ids;
                                    for (String id : ids)
                                    {
                                        if (matchesHostSuffix(id, matchingSuffix))
                                        {
                                            jsPrefs.append(id);
                                            jsPrefs.append(",");
                                        }
                                    }
                                }
                            }
                        }

                        // update the Date
                        String expires = client.getHeader("Expires", 0);
                        // Without a usable Expires header, success stays false, so the finally
                        // block stores the collected IDs with expireTime 0. The list is then used
                        // for this check but refreshed on every request.
                        if (expires == null || expires.equals("0"))
                        {
                            Logger.w(logTag, "\"Expires\" header is missing. An update will be enforced for each request");
                        }
                        else
                        {
                            // get time stamp in millis
                            long expire = parseExpiresHeader(expires);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("ids", jsPrefs.toString());
                            editor.putLong("expireTime", expire);
                            editor.apply();
                            Logger.i(logTag, "Updated Preferences:\n" + preferences.getAll());
                            success = true;
                        }
                }
                else
                {
                    Logger.e(logTag, "Unexpected HTTP response status:" + responseStatus);
                }
            }
            catch (IOException e)
            {
                Logger.e(logTag, "Failed to retrieve TrustedFacets list", e);
            }
            catch (JsonParseException e)
            {
                Logger.e(logTag, "Failed at parsing TrustedFacets JSON", e);
            }
            catch (CertificateEncodingException e)
            {
                Logger.e(logTag, "Failed to encode HTTPS certificate.", e);
            }
            finally
            {
                // On any failure, including early returns after an empty or invalid body, the list
                // collected so far is stored and the expiry is cleared. For an early failure that
                // list is empty, so earlier trusted IDs are dropped.
                if(!success)
                {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("ids", jsPrefs.toString());
                    editor.putLong("expireTime", 0);
                    editor.apply();
                    Logger.i(logTag, "Updated Preferences:\n" + preferences.getAll());
                }
            }
        }
    }

    public final String getPreferencesFileName()
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The length passed is the number of chars, not the number of encoded bytes, so for
            // App IDs containing non-ASCII characters only part of the bytes are hashed. Changing
            // this would rename every existing preferences file.
            digest.update(appId.getBytes(Charsets.utf8Charset), 0, appId.length());
            byte[] rawBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte rawByte : rawBytes)
            {
                int byteValue = rawByte;
                // Each byte becomes two lowercase hex digits, high nibble first; for example, 0x3f
                // becomes "3f". Masking after the unsigned shift keeps negative bytes in the range
                // 0 to 15.
                int firstNibble = (byteValue >>> 4) & 0x0f;
                int secondNibble = byteValue & 0x0f;
                for (int nibble : new int[] {firstNibble, secondNibble})
                {
                    if (nibble >= 0 && nibble <= 9)
                    {
                        sb.append((char)(nibble + '0'));
                    }
                    else
                    {
                        sb.append((char)((nibble - 10) + 'a'));
                    }
                }
            }
            String preferencesFileName = sb.toString();
            Logger.i(logTag, "Preferences file name:"+ preferencesFileName);
            return preferencesFileName;
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.w(logTag, "Failed to generate preference file name", e);
        }
        return null;
    }

    public static long parseExpiresHeader(String expires)
    {
        try
        {
            // This is the RFC 1123 HTTP date format. The US locale is fixed so that day and month
            // names parse whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return sdf.parse(expires).getTime();
        }
        catch (ParseException e)
        {
            Logger.e(logTag, "Error while getting expires", e);
            Date currentDate = new Date();
            // An Expires value that cannot be parsed gives the cache a one-minute lifetime instead
            // of failing the request.
            return currentDate.getTime() + 1000 * 60; // add 1 min
        }
    }

    public final boolean matchesHostSuffix(String urlDescription, String matchingSuffix)
    {
        // APK key-hash IDs are not host-based, so they pass the suffix filter unconditionally.
        if (urlDescription.startsWith("android:apk-key-hash:"))
        {
            return true;
        }
        if (!isHttpsUrl(urlDescription))
        {
            return false;
        }
        // A null suffix means the App ID's host matched no public suffix, so every HTTPS facet is
        // rejected.
        if (matchingSuffix == null)
        {
            return false;
        }

        try
        {
            URL url = new URL(urlDescription);
            String hostName = url.getHost().toLowerCase(Locale.US);
            String suffix = matchingSuffix.toLowerCase(Locale.US);
            // The added dot keeps a suffix such as "co.uk" from matching a host such as
            // "evilco.uk".
            if (suffix.isEmpty() || hostName.equals(suffix) || hostName.endsWith("." + suffix))
            {
                return true;
            }
        }
        catch (MalformedURLException err)
        {
            Logger.e(logTag, "Failed to parse URL", err);
        }

        return false;
    }

    public final String getCallerApkKeyHash(int uid, Activity activity)
    {
        String packageName = null;
        PackageManager pm;
        pm = this.context.getPackageManager();
        String[] pkgs;
        if (activity != null)
        {
            packageName = activity.getCallingPackage();
        }
        else
        {
            // For a shared UID only the first package is used.
            pkgs = pm.getPackagesForUid(uid);
            if (pkgs != null)
            {
                try
                {
                    PackageInfo pi = pm.getPackageInfo(pkgs[0], 0);
                    packageName = pi.packageName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Logger.e(logTag,"Failed to get packageName",e);
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        if (packageName != null)
        {
            return getApkKeyHash(packageName);
        }
        else
        {
            return null;
        }
    }

    public static Set<String> publicSuffixes;

    static class TrustedApps
    {
        /**
         * A present but empty array still counts as valid; in that case no IDs are stored.
         */
        public TrustedFacets trustedFacets[];
        public boolean isValid()
        {
            if (trustedFacets==null) {return false;}

            if (trustedFacets.length>0)
            {
                for (TrustedFacets trustedFacet : trustedFacets)
                {
                    if (!trustedFacet.isValid()) { return false; }
                }
            }

            return true;
        }
    }

    private enum CacheUpdateStrategy
    {
        // check if the default timeout value has passed since the last check and if it has, check and update the cache as needed
        CheckDefaultPeriod,

        // always check and update the cache as needed
        ForceUpdate
    }
}
