/*
 * Base activity for the app's screens. It restarts the app from the splash screen when it is
 * recreated after its configuration was lost, and blocks screen capture in production builds. It
 * queues dialog requests until onPostResume so that fragment dialogs are only committed while the
 * activity is resumed. It also sets up a shared toolbar and closes any open contextual action mode
 * on pause. Several methods return empty defaults that subclasses override: root view id, dialog
 * callbacks, screen id, back navigation and user-interaction tracking.
 */
package ca.selviza.turbotaxuniversal.appshell.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.IdleListener;
import ca.selviza.turbotaxuniversal.appshell.utils.PermissionsUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.DialogFragmentCallback;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.FragmentDialogInterface;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment;
import ca.selviza.turbotaxuniversal.logging.AppMonitorAndCrashLogger;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.activity.SplashScreenActivity;

import java.util.ArrayList;

public class BaseTTUActivity extends AppCompatActivity implements FragmentDialogInterface{
    public static final String BUNDLE_STATE = "state";
    /**
     * Result-protocol codes that are public for other screens; nothing in this class reads them.
     */
    public static final int REQUEST_CODE_SETTINGS_ACTIVITY = 0xB;
    public static final int RESULT_CODE_FINISH = 0xC;

    //used in setupToolBar()
    public static final int NO_TOOLBAR_NAVIGATION_ICON = 0;
    public static final int NO_TOOLBAR_TITLE = 0;
    private ActionMode mActionMode;

    private Toolbar mAppToolBar;
    /**
     * True only between onPostResume and the next onPause; onCreate and onResume also reset it to
     * false, so dialog commits wait for the fully resumed state.
     */
    private boolean isSafeToCommitFragmentDialog = false;
    /**
     * Dialog ids requested while not safe to show, each stored at most once; drained by
     * onPostResume.
     */
    private ArrayList<Integer> listOfPendingDialogs = new ArrayList<>();

    //these are used to track for idle state
    private IdleListener idleListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //If app's resources are cleaned up by android system we need to restart the app again cleanly
        if (savedInstanceState != null && !Configuration.isLoaded()) {
            // Saved state without loaded configuration means the app's resources were cleaned up
            // while this screen was kept. The splash screen restarts the app in a new, cleared
            // task, and the remaining setup is skipped.
            restartApp();
            return;
        }

        if(TTUGeneralUtil.isProdRelease()){
            // FLAG_SECURE stops screenshots and keeps the window off non-secure displays, applied
            // only to production releases.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        isSafeToCommitFragmentDialog = false;
        AppMonitorAndCrashLogger.INSTANCE.leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.GOOD_TO_HAVE,
                getClass().getName() + ".onCreate()");
    }

    @Override
    protected void onPause() {
        AppMonitorAndCrashLogger.INSTANCE. leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.GOOD_TO_HAVE,
                getClass().getName() + ".onPause()");
        isSafeToCommitFragmentDialog = false;
        super.onPause();
        endActionMode();
    }

    @Override
    protected void onResume() {
        AppMonitorAndCrashLogger.INSTANCE. leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.GOOD_TO_HAVE,
                getClass().getName() + ".onResume()");
        isSafeToCommitFragmentDialog = false;
        super.onResume();
    }


    @Override
    public boolean showFragmentDialog(int dialogId) {
        // Shows the dialog only while not finishing and after onPostResume. Returns true only when
        // a dialog was shown; it returns false when the request was queued, was already queued, or
        // getDialog found no dialog for the id.
        if (!isFinishing() && isSafeToCommitFragmentDialog) {
            //check the safeToShowDialog flag before showing the dialog
            TTUDialogFragment dialogFragment = TTUDialogFragment.getDialog(dialogId);
            if (dialogFragment != null) {
                dialogFragment.show(getSupportFragmentManager());
                AppMonitorAndCrashLogger.INSTANCE. leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.GOOD_TO_HAVE,
                        getClass().getName() + ".showFragmentDialog(" + dialogId + ") : show");
                Logger.i(Logger.Type.ALL, "BaseTTUActivity", "showFragmentDialog, dialog shown to the user, dialog id = " + dialogId);
                return true;
            }
        } else if (!listOfPendingDialogs.contains(dialogId)) {
            // Not safe to show now, store the dialog request and show it later, once it gets OnPostResume();
            listOfPendingDialogs.add(dialogId);
            AppMonitorAndCrashLogger.INSTANCE. leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.GOOD_TO_HAVE,
                    getClass().getName() + ".showFragmentDialog(" + dialogId + ") : add to pendingDialogs");
            Logger.i(Logger.Type.ALL, "BaseTTUActivity", "showFragmentDialog, request added to listOfPendingDialogs, dialog id = " + dialogId);
        }

        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag must be set before draining, so each queued id is shown rather than queued
        // again; clear() then empties the list even for ids whose dialog was not found.
        isSafeToCommitFragmentDialog = true;
        //Once the activity is ready, show any pending dialogs requested, this prevents problem when showing dialogs while the activity is paused
        for (int i = 0; i < listOfPendingDialogs.size(); i++) {
            showFragmentDialog(listOfPendingDialogs.get(i));
        }
        listOfPendingDialogs.clear();
    }

    @Override
    public void dismissFragmentDialog(int dialogId) {
        if (!isFinishing()) {
            TTUDialogFragment.dismiss(dialogId);
        }
    }

    /**
     * Default of -1 means no root view; subclasses return the view the permission snackbar
     * attaches to.
     */
    public int getRootViewId() {
        return -1;
    }

    /**
     * Both overloads forward to PermissionsUtil and differ only in the order of the length and
     * denied arguments.
     */
    public void showPermissionSnackBar(int permissionMsgId, int permissionDetailedMsgId, int snackbarLen, boolean permissionDenied) {

        PermissionsUtil.showSnakbar(this, getRootViewId(), permissionMsgId, permissionDetailedMsgId, snackbarLen, permissionDenied);
    }

    public void showPermissionSnackBar(int permissionMsgId, int permissionDetailedMsgId, boolean permissionDenied, int snackbarLen) {

        PermissionsUtil.showSnakbar(this, getRootViewId(), permissionMsgId, permissionDetailedMsgId, permissionDenied, snackbarLen);
    }

    public void setupToolBar(int iconResId, int titleResId, boolean displayLogo, boolean backNavigationEnabled) {
        mAppToolBar = (Toolbar) findViewById(R.id.app_toolbar);
        if (mAppToolBar == null) {
            return;
        }
        //Used to display the navigation icon on the left
        if (iconResId > NO_TOOLBAR_NAVIGATION_ICON) {
            mAppToolBar.setNavigationIcon(iconResId);
        }

        //Used to display the logo next to the title
        if (displayLogo) {
            mAppToolBar.setLogo(ca.selviza.turbotax.mobile.R.drawable.appicon_actionbar);
        }

        //Setup the title, child classes can later override the title
        mAppToolBar.setTitleTextColor(Color.WHITE);
        if (titleResId > NO_TOOLBAR_TITLE) {
            mAppToolBar.setTitle(titleResId);
        } else {
            //just left it blank
            mAppToolBar.setTitle("");
        }

        // Called after the title and icon are applied, so the configured toolbar becomes the
        // action bar.
        setSupportActionBar(mAppToolBar);

        if (backNavigationEnabled) {
            //add onclick listener for the back navigation button
            mAppToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateBack();
                }
            });
        }
    }

    //Use cautiously. AppToolBar is initialized from setupToolBar()
    public Toolbar getAppToolBar() {
        return mAppToolBar;
    }

    public void displayToolBar(boolean display) {
        // Looks the toolbar up again, so this also sets the field even if setupToolBar was never
        // called.
        mAppToolBar = (Toolbar) findViewById(R.id.app_toolbar);
        if (mAppToolBar != null) {
            mAppToolBar.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mActionMode = mode;
    }

    /**
     * Called from onPause so no contextual action mode stays open on a paused screen; the field is
     * cleared in onActionModeFinished, not here.
     */
    private void endActionMode() {
        if(mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mActionMode=null;
    }

    /**
     * Writes to the toolbar stored by setupToolBar or displayToolBar, so one of them must run
     * first.
     */
    public void setTitle(String title) {
        mAppToolBar.setTitle(title);
    }

    /**
     * Default gives no callback; subclasses return one per dialog id.
     */
    public DialogFragmentCallback getDialogFragmentCallback(int dialogId) {
        return null;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onUserInteraction() {
        //child class should override this method to track user activity for user idle state
    }

    /**
     * Holds a single listener; a later registration replaces the earlier one.
     */
    public void registerIdleListener(IdleListener listener) {
        idleListener = listener;
    }

    //child class should call this method when user idle state changed
    protected void onIdleStatusChanged(boolean idle) {
        if (idleListener != null) {
            idleListener.setIdle(idle);
        }
    }

    protected void restartApp() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing back stack, so the splash screen becomes
        // the only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Intended to be overridden in subclasses
     * @return The SCREEN_ID associated with the implementing Activity
     */
    public String getCurrentScreenId() {
        return null;
    }

    public void onNavigateBack(){
        return;
    };
}
