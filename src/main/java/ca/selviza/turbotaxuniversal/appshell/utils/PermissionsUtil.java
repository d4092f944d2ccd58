/*
 * Decides whether the runtime permissions behind each app feature are held, and when they are not,
 * either asks the system for them or reports that asking is no longer possible. It also shows
 * snackbars that lead the user to the app's system settings screen. hasPermission(Activity,
 * Permission) hands each feature to its own checker, and each checker returns ALLOWED, REQUESTED
 * or NEVERASK. The outcome of a request arrives later in the activity's permission-result
 * callback, matched by request code. The snackbar path runs from showSnakbar to a Settings action
 * that reveals an overlay inside the anchor view; the overlay's button opens app settings, and
 * onBackPressed hides the overlay.
 */
package ca.selviza.turbotaxuniversal.appshell.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.logging.Logger.Type;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    /**
     * Request codes passed to requestPermissions, which the activity's result callback uses to
     * tell features apart, so every value must stay distinct.
     */
    public static final int REQUEST_CODE_OCR = 10, REQUEST_CODE_SMARTLOOK = 11,
            REQUEST_CODE_FINGERPRINT = 12, REQUEST_CODE_CAMERA = 13, REQUEST_CODE_STORAGE = 14;

    public enum Status {
        ALLOWED,
        REQUESTED,
        NEVERASK,
        DENIED
    }

    /**
     * OCR and CAMERA both check the CAMERA permission but use different request codes and
     * different stored "already asked" flags; SMARTLOOK needs two permissions at once.
     */
    public enum Permission {
        OCR,
        SMARTLOOK,
        Fingerprint,
        CAMERA,
        STORAGE,
    }

    /**
     * Lets a caller receive the outcome for a feature along with the request code that was used;
     * the granted path carries a Bundle and the denied path a permanent-denial flag.
     */
    public interface PermissionResponseCallback {
        void permissionGranted(Permission permission, int requestCode, Bundle param);
        void permissionDenied(Permission permission, int requestCode, boolean deniedPermanently);
    }

    /**
     * Calling this is not read-only: if the permission is missing, the checker may open the system
     * permission dialog and write a preference. The default branch returns ALLOWED for any enum
     * constant that has no case here.
     */
    public static Status hasPermission(Activity activity, Permission permission) {
        switch(permission) {
            case OCR: return hasPermissionForOCR(activity);
            case SMARTLOOK: return hasPermissionForSmartLook(activity);
            case Fingerprint: return hasPermissionForFingerprint(activity);
            case CAMERA: return hasPermissionForCamera(activity);
            case STORAGE: return hasPermissionForStorage(activity);
            default: return Status.ALLOWED;
        }
    }

    /**
     * The rationale flag is true only after a previous denial that can still be asked again, and
     * in that case a new request is made. When the flag is false, the situation is either a first
     * request or a permanent denial, so the stored flag decides between them. For example, on the
     * first call the stored flag is false, so it is set and REQUESTED is returned. If the user
     * then picks "don't ask again", the rationale flag is false and the stored flag is true, so
     * NEVERASK is returned.
     */
    private static Status hasPermissionForOCR(Activity activity) {
        Logger.d(Type.CONSOLE, "Inline", "W2 : Requesting permission");
        if (!hasPermission(activity, Manifest.permission.CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Logger.d(Type.CONSOLE, "Inline", "W2 : Requesting permission with display Never ask again");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_OCR);
                return Status.REQUESTED;
            } else if (!SharedPreferencesUtil.hasOCRPermissionBeenRequested(activity)) {
                Logger.d(Type.CONSOLE, "Inline", "W2 : Requesting permission for first time");
                // The flag is stored before the request, so it stays set even if the dialog is
                // dismissed without an answer.
                SharedPreferencesUtil.setOCRPermissionBeenRequested(activity, true);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_OCR);
                return Status.REQUESTED;
            } else {
                Logger.d(Type.CONSOLE, "Inline", "W2 : Requesting permission when user denied with never ask again");
                return Status.NEVERASK;
            }
        }
        return Status.ALLOWED;
    }

    private static Status hasPermissionForSmartLook(Activity activity) {
        Logger.d(Type.CONSOLE, "SOS", "SOS : Requesting permission");
        // Both RECORD_AUDIO and READ_PHONE_STATE must be granted for ALLOWED; if either one is
        // missing, the request path runs.
        boolean hasPermission = hasPermission(activity, Manifest.permission.RECORD_AUDIO) && hasPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if(!hasPermission) {
            // Despite its name, this is true when either permission still has a rationale to show,
            // meaning it can still be asked, so a new request follows.
            boolean neverAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
            if(neverAskAgain) {
                Logger.d(Type.CONSOLE, "SOS", "SOS : Requesting permission with display Never ask again");
                requestSmartLookPermissions(activity);
                return Status.REQUESTED;
            } else if (!SharedPreferencesUtil.hasSmartLookPermissionBeenRequested(activity)) {
                Logger.d(Type.CONSOLE, "SOS", "SOS : Requesting permission for first time");
                SharedPreferencesUtil.setSmartLookPermissionBeenRequested(activity, true);
                requestSmartLookPermissions(activity);
                return Status.REQUESTED;
            } else {
                Logger.d(Type.CONSOLE, "SOS", "SOS : Requesting permission when user denied with never ask again");
                return Status.NEVERASK;
            }

        }
        return Status.ALLOWED;
    }

    private static Status hasPermissionForFingerprint(Activity activity) {
        Logger.d(Type.CONSOLE, "Fingerprint", "Fingerprint : Requesting permission");
        if (!hasPermission(activity, Manifest.permission.USE_FINGERPRINT)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.USE_FINGERPRINT)) {
                Logger.d(Type.CONSOLE, "Fingerprint", "Fingerprint : Requesting permission with display Never ask again");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.USE_FINGERPRINT}, REQUEST_CODE_FINGERPRINT);
                return Status.REQUESTED;
            } else if (!SharedPreferencesUtil.hasFingerprintPermissionBeenRequested(activity)) {
                Logger.d(Type.CONSOLE, "Fingerprint", "Fingerprint : Requesting permission for first time");
                SharedPreferencesUtil.setFingerprintPermissionBeenRequested(activity, true);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.USE_FINGERPRINT}, REQUEST_CODE_FINGERPRINT);
                return Status.REQUESTED;
            } else {
                Logger.d(Type.CONSOLE, "Fingerprint", "Fingerprint : Requesting permission when user denied with never ask again");
                return Status.NEVERASK;
            }
        }
        return Status.ALLOWED;
    }

    /**
     * Requests only the permissions still missing, so an already granted one is not asked again.
     * If the activity is null or finishing, both are treated as missing and both are listed.
     */
    private static void requestSmartLookPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();

        if (!hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SMARTLOOK);
    }

    /**
     * Same three-way logic as OCR, but the "asked" flag is stored under the key "CAMERA" through
     * the generic preference methods. A camera request therefore does not mark OCR as asked, and
     * an OCR request does not mark the camera as asked.
     */
    private static Status hasPermissionForCamera(Activity activity) {
        Logger.d(Type.CONSOLE, "Camera", "Camera : Requesting permission");
        if (!hasPermission(activity, Manifest.permission.CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                Logger.d(Type.CONSOLE, "Camera", "Camera : Requesting permission with display Never ask again");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                return Status.REQUESTED;
            } else if (!SharedPreferencesUtil.hasPermissionBeenRequested(activity, Permission.CAMERA.name())) {
                Logger.d(Type.CONSOLE, "Camera", "Camera : Requesting permission for first time");
                SharedPreferencesUtil.setPermissionBeenRequested(activity, Permission.CAMERA.name(), true);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                return Status.REQUESTED;
            } else {
                Logger.d(Type.CONSOLE, "Camera", "Camera : Requesting permission when user denied with never ask again");
                return Status.NEVERASK;
            }
        }
        return Status.ALLOWED;
    }

    /**
     * Same three-way logic for WRITE_EXTERNAL_STORAGE, with its "asked" flag stored under the key
     * "STORAGE".
     */
    private static Status hasPermissionForStorage(Activity activity) {
        Logger.d(Type.CONSOLE, "Storage", "Storage : Requesting permission");
        if (!hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.d(Type.CONSOLE, "Storage", "Storage : Requesting permission with display Never ask again");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
                return Status.REQUESTED;
            } else if (!SharedPreferencesUtil.hasPermissionBeenRequested(activity, Permission.STORAGE.name())) {
                Logger.d(Type.CONSOLE, "Storage", "Storage : Requesting permission for first time");
                SharedPreferencesUtil.setPermissionBeenRequested(activity, Permission.STORAGE.name(), true);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
                return Status.REQUESTED;
            } else {
                Logger.d(Type.CONSOLE, "Storage", "Storage : Requesting permission when user denied with never ask again");
                return Status.NEVERASK;
            }
        }
        return Status.ALLOWED;
    }

    /**
     * Returns false when the activity is null or finishing, so the checkers then take the
     * rationale and request path with that activity. Below API level M, permissions are granted at
     * install, so the method returns true without asking the system; for example, a live activity
     * on an API 22 device yields true.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return ((activity != null) && !activity.isFinishing()) &&
                ((!TTUGeneralUtil.isApiSupportedByDevice(Build.VERSION_CODES.M)) ||
                        (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Does nothing when contentViewId is zero or negative. The settings variant stays on screen
     * for 12000 ms and the info variant for 10000 ms; msg and mimicTextResId are resource ids, not
     * literal text.
     */
    public static void showSnakbar(Activity activity, int contentViewId, int msg, int permissionBackground, int mimicTextResId, boolean showSettings) {
        if (contentViewId > 0) {
            View snackbarAnchor = activity.findViewById(contentViewId);
            String message = activity.getString(msg);
            if (showSettings) {
                showSettingsSnakbar(activity, snackbarAnchor, message, permissionBackground, mimicTextResId, 12000);
            } else {
                showInfoSnakbar(snackbarAnchor, message, 10000);
            }
        }
    }

    /**
     * The caller chooses the duration in milliseconds; the overlay background is always
     * R.drawable.ocr_permission_mimic.
     */
    public static void showSnakbar(Activity activity, int contentViewId, int msg, int mimicTextResId, boolean showSettings, int duration) {
        if (contentViewId > 0) {
            View snackbarAnchor = activity.findViewById(contentViewId);
            String message = activity.getString(msg);
            if (showSettings) {
                showSettingsSnakbar(activity, snackbarAnchor, message, R.drawable.ocr_permission_mimic, mimicTextResId, duration);
            } else {
                showInfoSnakbar(snackbarAnchor, message, duration);
            }
        }
    }

    /**
     * setDuration replaces the LENGTH_LONG given to make. The text view is allowed up to three
     * lines so that longer permission messages can be shown.
     */
    private static void showInfoSnakbar(View snackbarAnchor, String msg, int duration) {
        Snackbar snackbar = Snackbar.make(snackbarAnchor, msg, Snackbar.LENGTH_LONG);
        snackbar.setDuration(duration);
        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            TextView snackbarTextView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            snackbarTextView.setMaxLines(3);
        }
        snackbar.show();
    }


    /**
     * The action label is the settings string in upper case. Tapping it does not open settings
     * directly: it reveals the overlay inside the same anchor view, so the anchor must contain
     * that overlay.
     */
    private static void showSettingsSnakbar(final Activity activity, final View snackbarAnchor, String msg, final int permissionBackground, final int mimicTextResId, int duration) {
        Snackbar snackbar = Snackbar.make(snackbarAnchor, msg, Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.settings).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOverlay(activity, snackbarAnchor, permissionBackground, mimicTextResId);
                    }
                });

        snackbar.setDuration(duration);

        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            TextView snackbarTextView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            snackbarTextView.setMaxLines(3);

        }
        // The action text colour is taken from an app colour resource through ContextCompat.
        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.snackbar_button_color));
        snackbar.show();
    }

    /**
     * findViewById searches only the anchor and its descendants, so if the layout has no
     * permission_overlay, tapping the action does nothing. The background and text are set on each
     * call, so the same overlay can serve different features.
     */
    private static void showOverlay(final Activity activity, View snackbarAnchor, int permissionBackground, int mimicTextResId) {
        final View overlayView = snackbarAnchor.findViewById(R.id.permission_overlay);
        if(overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            TextView mimicText = overlayView.findViewById(R.id.permission_text);
            Button mimicButton = overlayView.findViewById(R.id.permisssion_mimic_btn);
            overlayView.setBackgroundResource(permissionBackground);
            mimicText.setText(mimicTextResId);
            // The overlay's button opens app settings and then hides the overlay. The listener is
            // registered through the AppDynamics instrumentation helper instead of directly on the
            // button.
            InstrumentationCallbacks.setOnClickListenerCalled(mimicButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSettings(activity);
                    overlayView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Pass the same anchor view used for the snackbar. Returns true when a visible overlay was
     * hidden, meaning the back press was consumed, and false otherwise so the caller can carry on
     * with normal back handling.
     */
    public static boolean onBackPressed(View snackbarAnchor) {
        if(snackbarAnchor != null) {
            final View overlayView = snackbarAnchor.findViewById(R.id.permission_overlay);
            if(overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system details screen for this app through a "package:" URI built from the running
     * package name. If no activity can handle the intent, a toast is shown instead.
     */
    public static void goToSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app settings screen available; tell the user instead.
            Toast.makeText(activity, activity.getString(R.string.permission_settings_na), Toast.LENGTH_LONG).show();
        }
    }
}
