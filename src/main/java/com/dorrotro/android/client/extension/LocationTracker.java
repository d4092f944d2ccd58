/*
 * Supplies the "dorrotro.uaf.location" extension with coordinates, accuracy, a country code and a
 * status code. start chooses whether to report from the sendLocation config mode and the incoming
 * list. It then checks the keyguard, location permission (possibly launching a helper activity)
 * and Google Play Services, and finally asks the fused location provider for the last known
 * location. The provider calls onSuccess or onFailure, which store the location and release
 * locationReady. finish waits up to two seconds on that semaphore, fills LocationParams, diagnoses
 * a missing location through LocationManager and appends the JSON. The enabled and status fields
 * carry state from start to finish.
 */
package com.dorrotro.android.client.extension;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.helperActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * helper class to obtain location and country code
 */

public class LocationTracker implements IExtensionProcessor, OnSuccessListener<Location>, OnFailureListener {

    public final static String TAG = LocationTracker.class.getSimpleName();

    /**
     * Static with one permit, so permission checks and helper-activity launches are serialized
     * across every instance in the process.
     */
    public static final Semaphore permissionLock = new Semaphore(1);

    public enum StatusCode {
        OK(0, "Location fetched successfully."),
        UNKNOWN(1, "Unknown error has occurred."),
        LOCATION_SENSOR_UNAVAILABLE(2, "Location sensor is not available."),
        LOCATION_SERVICES_NOT_INSTALLED(3, "Location services not installed."),
        LOCATION_SIGNAL_UNAVAILABLE(4, "Location signal is not available."),
        NO_APP_PERMISSION(5, "Permission denied for location signal.");

        /**
         * code is the number written to the extension's status field; description is not written
         * to the extension here.
         */
        public final int code;
        public final String description;

        StatusCode(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    public final Context context;

    /**
     * True only between a start that decided to report and the following finish, which resets it.
     */
    public boolean enabled;
    // wait until location is available
    public final Semaphore locationReady = new Semaphore(0);
    // cache latest known location between extension calls
    public Location lastLocation = null;

    /**
     * Set to OK once start decides to report, and overwritten on each later early return; finish
     * reads it to decide whether to wait and which code to send.
     */
    public StatusCode status;

    public LocationTracker(Context context) {
        // The application context is stored whatever Context is passed, so later permission and
        // system service calls use it.
        this.context = context.getApplicationContext();
    }

    public final boolean hasLocationPermission() {
        // Either fine or coarse permission counts as granted.
        return ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void finish(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {

        if (!enabled) {
            return;
        }


        final LocationParams params = new LocationParams();

        // Any non-OK status left by start skips the wait and sends only the status code, with no
        // coordinates.
        if (status == StatusCode.OK) {

            try {
                // If no callback arrives within two seconds, lastLocation keeps the value from an
                // earlier operation, or null.
                locationReady.tryAcquire(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }

            Location loc = lastLocation;
            Context ctx = context;

            // With no location, the status becomes LOCATION_SIGNAL_UNAVAILABLE if the GPS or
            // network provider is enabled and LOCATION_SENSOR_UNAVAILABLE if neither is; it
            // becomes LOCATION_SERVICES_NOT_INSTALLED when the LocationManager service is missing.
            if (loc == null) {

                // attempt to determine the reason for location retrieval failure and set user status
                LocationManager locationmanager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

                if (locationmanager != null) {

                    boolean anyProviderEnabled = false;

                    for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {

                        // A provider check that throws is logged and treated as disabled.
                        try {

                            boolean isProviderEnabled = locationmanager.isProviderEnabled(provider);

                            if (isProviderEnabled) {
                                anyProviderEnabled = true;
                                break;
                            }

                            Logger.w(TAG, "Sensor " + provider + " is disabled");
                        } catch (Exception ex) {
                            Logger.w(TAG, "Failed checking " + provider + ". exception: " + ex.toString());
                        }
                    }

                    status = anyProviderEnabled ? StatusCode.LOCATION_SIGNAL_UNAVAILABLE : StatusCode.LOCATION_SENSOR_UNAVAILABLE;

                } else {

                    Logger.w(TAG, "Failed to get LocationManager");
                    status = StatusCode.LOCATION_SERVICES_NOT_INSTALLED;

                }

            }else {

                params.longitude = loc.getLongitude();
                params.latitude = lastLocation.getLatitude();
                params.accuracy = lastLocation.getAccuracy();

                Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());

                try {

                    // Reverse geocoding asks for one address; an empty result or an IOException
                    // leaves countryCode null while the coordinates are still sent.
                    List<Address> addresses = geocoder.getFromLocation(params.latitude, params.longitude, 1);

                    if (addresses != null && addresses.size() > 0) {
                        params.countryCode = addresses.get(0).getCountryCode();
                    }
                } catch (IOException e) {
                    Logger.w(TAG, "Failed to get country code from location");
                }

                status = StatusCode.OK;

            }

        }

        // status is non-null here because start sets it before any path that leaves enabled true.
        params.status = status.getCode();
        // By default Gson omits null fields, so missing coordinates or a missing country code are
        // absent from the JSON.
        list.addExtension("dorrotro.uaf.location", new Gson().toJson(params), false);

        // Reset so that a later finish without a matching start adds nothing.
        enabled = false;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Logger.w(TAG, "Connection failed. Error Code: " + e.getMessage());
        // The semaphore is released on failure too, so finish stops waiting early and lastLocation
        // stays as it was.
        locationReady.release();
    }

    @Override
    public void start(IExtensionList list, HashMap<ExtProcParamKey, String> facetParams) {

        // Cleared first so that every early return below leaves finish doing nothing.
        enabled = false;

        boolean sendLocation = false;
        boolean existingExtensionPresent = list.getExtension("dorrotro.uaf.location") != null;

        final String extOpType = facetParams.get(ExtProcParamKey.EXT_OP_TYPE);

        // With no config for this key, init operations get never and all other types get
        // requested.
        switch (ExtensionConfigHelper.getConfigExtensionMode(context, AppSDKConfig.Key.sendLocation.name(), extOpType)) {
            case always:
                sendLocation = true;
                break;
            case requested:
                if (existingExtensionPresent) {
                    sendLocation = true;
                }
                break;
            // silently reports only when location permission is already held, so the request path
            // below never launches the helper activity.
            case silently:
                if (hasLocationPermission()) {
                    sendLocation = true;
                }
                break;
            case never:
            default:
                sendLocation = false;
                break;
        }

        if (!sendLocation) {
            return;
        }

        // From here on finish always adds the extension, even if a check below fails, and it
        // carries that failure's status.
        enabled = true;

        status = StatusCode.OK;

        // replace any existing location extensions with the latest info
        if (existingExtensionPresent) {
            // The incoming copy is removed so that the extension added in finish replaces it.
            list.removeExtension("dorrotro.uaf.location");
        }

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // no location while the device is locked
        if (km != null && km.inKeyguardRestrictedInputMode()) {
            status = StatusCode.NO_APP_PERMISSION;
            Logger.w(TAG, "status: " + status + ", reason: The device is locked");
            return;
        }

        // post permission request
        final Context ctx = this.context;
        final boolean permissionGranted;

        try {

            try {
                // The process-wide permit is held while permission is checked and possibly
                // requested; the finally block returns it even if the request throws.
                permissionLock.acquire();
            } catch (InterruptedException e) {
                throw new IllegalStateException("Problem during wait", e);
            }

            if (hasLocationPermission()) {

                permissionGranted = true;

            } else {

                // The helper activity is launched only on API 23 and later, where runtime
                // permissions exist; permission is then read again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    Intent helperIntent = new Intent(ctx, helperActivity.class);
                    helperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStarter.startActivityForResult(ctx, helperIntent, null, 0);

                }

                permissionGranted = hasLocationPermission();
            }

        } finally {
            permissionLock.release();
        }

        if (!permissionGranted) {
            status = StatusCode.NO_APP_PERMISSION;
            Logger.w(TAG, "status: " + status + ", reason: User has disabled location visibility");
            return;
        }

        // location comes from Google Play Services
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        // Any result other than SUCCESS, such as missing or outdated services, is reported as
        // LOCATION_SERVICES_NOT_INSTALLED.
        boolean googlePlayServicesAvailable = resultCode == ConnectionResult.SUCCESS;

        if (!googlePlayServicesAvailable) {
            Logger.w(TAG, "Connection to Google Play Serviced has failed. " + resultCode);
        }

        if (!googlePlayServicesAvailable) {
            status = StatusCode.LOCATION_SERVICES_NOT_INSTALLED;
            Logger.w(TAG, "status: " + status + ", reason: GooglePlayServices unavailable");
            return;
        }

        // Registers this object for both callbacks, and each one releases locationReady once; the
        // result arrives asynchronously, which is why finish waits on the semaphore.
        LocationServices
                .getFusedLocationProviderClient(this.context)
                .getLastLocation()
                .addOnSuccessListener(this)
                .addOnFailureListener(this);
    }

    @Override
    public void onSuccess(Location location) {
        // Got last known location. In some rare situations this can be null.
        lastLocation = location;
        // A null location is stored as it comes; finish then works out the reason.
        locationReady.release();
    }

    /**
     * Gson serializes this as the extension value; status holds a StatusCode code.
     */
    public static class LocationParams {
        @Expose
        public int status;
        @Expose
        public Double longitude;
        @Expose
        public Double latitude;
        @Expose
        public Float accuracy;
        @Expose
        public String countryCode;
    }
}
