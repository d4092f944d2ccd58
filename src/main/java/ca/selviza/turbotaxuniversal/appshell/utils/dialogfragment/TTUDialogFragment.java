/*
 * Builds and tracks the app's alert dialogs, each picked by an integer id. getDialog creates a
 * fragment for an id and records it in a static id-to-fragment map; it refuses while that id's
 * dialog is already on screen. Five ids get a dedicated subclass and every other id gets this
 * class. onCreateDialog fills an AlertDialog from the id and sends button and cancel events to the
 * callback the host BaseTTUActivity supplies for that id. The id and optional message are saved
 * with the fragment's state and restored on re-creation, and the static dismiss finds the fragment
 * in the map to close it and drop its entry.
 */
package ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.activities.BaseTTUActivity;
import ca.selviza.turbotaxuniversal.appshell.model.TTUMinSupportConfig;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUConfigUtil;
import ca.selviza.turbotaxuniversal.logging.Logger;
import ca.selviza.turbotaxuniversal.startup.dialogs.ForceUpgradeTtuAppDialog;
import ca.selviza.turbotaxuniversal.startup.dialogs.GetUserDataErrorDialog;
import ca.selviza.turbotaxuniversal.startup.dialogs.GetUserDataNoNetworkErrorDialog;
import ca.selviza.turbotaxuniversal.startup.dialogs.InstallPlayServiceDialog;
import ca.selviza.turbotaxuniversal.startup.dialogs.SignInBailOutDialog;

import java.util.HashMap;

/**
 * mDialogId is set by getDialog or by state restore; a fragment built any other way keeps id 0,
 * matches no case in onCreateDialog and shows an empty AlertDialog.
 */
public class TTUDialogFragment extends DialogFragment {
    /**
     * Each id must stay distinct from the others, because the switches below use them as case
     * labels and the registry uses them as keys; the values are not contiguous or sorted.
     */
    public static final int TTU_REDIRECT_AMEND_TO_BROWSER_DIALOG = 1009;
    public static final int TTU_REDIRECT_EZE_EXTENSION_TO_BROWSER_DIALOG = 1010;
    public static final int NETWORK_ERROR_DIALOG = 1011;
    public static final int HANDLE_FFA_USER_DIALOG = 1022;
    public static final int WEB_PLAYER_GO_TO_TTO_DIALOG = 1023;
    public static final int FNF_ACTION_DIALOG = 1029;
    public static final int CONFIG_SERVICE_UNAVAILABLE = 1030;
    public static final int SIGN_IN_BAILOUT = 1031;
    public static final int GPS_MISSING_DIALOG = 1032;
    public static final int TTO_CONFIG_FETCH_ERROR = 1061;
    public static final int SIGNED_OUT_OF_TURBOTAX = 1062;
    public static final int WEBVIEW_URL_LOAD_CONNECTION_ERROR = 1035;
    public static final int ACCESS_ERROR = 1036;
    public static final int SERVER_ERROR = 1037;
    public static final int SIGNOUT_DIALOG = 1006;
    public static final int CONFIRM_EXIT_DIALOG = 1043;
    public static final int RATE_MY_APP_DIALOG = 1044;
    public static final int USER_EXPERIENCE_DIALOG = 1045;
    public static final int USER_EXPERIENCE_OPTIONAL_DIALOG = 1046;
    public static final int SSL_ERROR_DIALOG = 1047;
    public static final int GET_USER_DATA_ERROR_DIALOG = 1049;
    public static final int GET_USER_DATA_NO_NETWORK_ERROR = 1050;
    public static final int NOTIFICATION_PERMISSION_DIALOG = 1051;
    public static final int GPS_PRICE_ERROR_DIALOG = 1034;

    public static final int FORCE_UPGRADE_APP_DIALOG = 1005;

    public static final int DRIVERS_LICENCE_PARSE_FAILURE = 1065;

    public static final int PDF_DOWNLOAD_PROGRESS_DIALOG = 1100;
    public static final int PDF_DOWNLOAD_LAUNCH_DIALOG = 1101;
    public static final int PDF_DOWNLOAD_GET_VIEWER_DIALOG = 1102;
    public static final int PDF_DOWNLOAD_ERROR_DIALOG = 1103;

    public static final int FORCE_UPGRADE_OS_DIALOG = 1004;
    public static final int CONVOUI_SMARTLOOK_CONNECTION_FAILURE = 1093;
    public static final int CONVOUI_GLANCE_END_CALL_DIALOG = 1094;
    public static final int CONVOUI_GLANCE_CANCEL_CALL_DIALOG = 1095;

    /**
     * Static, so every instance shares it for the life of the process. It holds at most one
     * fragment per id, either the latest one getDialog created or the one onCreate restored.
     * Entries leave only through dismiss or removeDialogFragment.
     */
    private static HashMap<Integer, TTUDialogFragment> mDialogs = new HashMap<>();
    /**
     * Resolved from the host activity in onCreateDialog, so it stays null until then; every
     * forwarder checks it for null before calling.
     */
    private DialogFragmentCallback mDialogFragmentCallback;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate (id only) and
     * onCreateDialog (id and message).
     */
    public static final String SAVED_DIALOG_ID = "SAVED_DIALOG_ID";
    public static final String SAVED_DIALOG_MSG = "SAVED_DIALOG_MSG";
    private int mDialogId;
    /**
     * Read only by the WEB_PLAYER_GO_TO_TTO_DIALOG case; when it is null that dialog falls back to
     * the error_occured string.
     */
    private String mDialogMessage;
    /**
     * Set while onCreateDialog builds the dialog and applied in onStart, because the AlertDialog's
     * buttons exist only once the dialog has been shown.
     */
    private Boolean buttonAllCaps = false;
    /**
     * -1 means the negative button's color is left unchanged; any other value is a resolved color
     * int that onStart applies.
     */
    private int negativeButtonColor = -1;

    /**
     * Returns a new fragment for the id, or null when the fragment registered for that id
     * currently has a visible dialog. For example, a first getDialog(1006) registers a fragment; a
     * second call while that sign-out dialog is up returns null, so callers must handle null. Once
     * the dialog is gone, the next call replaces the map entry with a fresh fragment.
     */
    public static TTUDialogFragment getDialog(int dialogId) {
        Logger.d(Logger.Type.CONSOLE, TTUDialogFragment.class.getSimpleName(), "dialog id :: " + dialogId);
        TTUDialogFragment dialogFragment = mDialogs.get(dialogId);
        // A registered fragment whose dialog was never created or is no longer showing does not
        // block; it is simply overwritten below.
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            Logger.d(Logger.Type.CONSOLE, TTUDialogFragment.class.getSimpleName(), "Dialog is currently being shown id :: " + dialogId);
            return null;
        }

        TTUDialogFragment newDialogFragment = TTUDialogFragment.getDialogFragmentInstance(dialogId);
        // Stamped here before showing, since onCreateDialog chooses its content by this id and the
        // factory does not set it.
        newDialogFragment.mDialogId = dialogId;
        mDialogs.put(dialogId, newDialogFragment);

        return newDialogFragment;
    }

    /**
     * Every dialog uses the same tag "dialog", so the tag cannot tell them apart; lookups by id go
     * through the map instead.
     */
    public void show(FragmentManager manager) {
        this.show(manager, "dialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the id and message so a re-created fragment rebuilds the same dialog; without this
        // it would come back as id 0 with no content.
        outState.putInt(SAVED_DIALOG_ID, mDialogId);
        outState.putString(SAVED_DIALOG_MSG, mDialogMessage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment re-created after a configuration change, of this class or a subclass, takes
        // the old instance's place in the registry, so dismiss and getDialog reach the restored one.
        if (savedInstanceState != null) {
            mDialogId = savedInstanceState.getInt(SAVED_DIALOG_ID);
            mDialogs.put(mDialogId, this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored here as well as in onCreate, because onCreate restores only the id and not the
        // message.
        if (savedInstanceState != null) {
            mDialogId = savedInstanceState.getInt(SAVED_DIALOG_ID);
            mDialogMessage = savedInstanceState.getString(SAVED_DIALOG_MSG);
        }
        // Casts the host to BaseTTUActivity, so the fragment works only under such an activity.
        // The callback is chosen per id and may be null; in that case buttons still close the
        // dialog but nothing is notified.
        mDialogFragmentCallback = ((BaseTTUActivity) getActivity()).getDialogFragmentCallback(mDialogId);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the callback
        final DialogInterface.OnClickListener listener = (dialogInterface, id) -> {
            if (mDialogFragmentCallback != null) {
                if (id == AlertDialog.BUTTON_POSITIVE) {
                    mDialogFragmentCallback.onPositiveButtonClick(mDialogId);
                } else if (id == AlertDialog.BUTTON_NEGATIVE) {
                    mDialogFragmentCallback.onNegativeButtonClick(mDialogId);
                }
            }
        };

        // Set cancel listener
        DialogInterface.OnCancelListener cancelListener = (dialogInterface) -> {
            if (mDialogFragmentCallback != null) {
                mDialogFragmentCallback.onCancel(mDialogId);
            }
        };

        // Each case sets the title, message and buttons for one id. A button given a null listener
        // only closes the dialog and sends no callback. An id with no case here, including the
        // five that map to subclasses, yields an AlertDialog with nothing set.
        switch (mDialogId) {
            case SIGNOUT_DIALOG:
                builder.setTitle(R.string.sign_out_title)
                        .setMessage(R.string.sign_out_message)
                        .setPositiveButton(R.string.sign_out_ok, listener)
                        .setNegativeButton(R.string.sign_out_cancel, null);
                break;
            case NETWORK_ERROR_DIALOG:
                builder.setTitle(R.string.no_internet_connection_dialog_title)
                        .setMessage(R.string.no_internet_connection)
                        .setPositiveButton(R.string.OK, listener).create();
                break;
            case TTU_REDIRECT_AMEND_TO_BROWSER_DIALOG:
                builder.setTitle(R.string.browser_redirect_amend_title)
                        .setMessage(R.string.browser_redirect_amend_message)
                        .setPositiveButton(R.string.dialog_yes_button, listener)
                        .setNegativeButton(R.string.dialog_no_button, null);

                break;
            case TTU_REDIRECT_EZE_EXTENSION_TO_BROWSER_DIALOG:
                builder.setTitle(R.string.browser_redirect_title)
                        .setMessage(R.string.browser_redirect_ezeextension_message)
                        .setPositiveButton(R.string.OK, listener)
                        .setNegativeButton(R.string.cancel, null);

                break;
            case HANDLE_FFA_USER_DIALOG:
                builder.setTitle(R.string.ffa_user_error_title)
                        .setMessage(R.string.ffa_user_error_msg)
                        .setPositiveButton(R.string.OK, listener);
                // setCancelable(false) turns off cancelling by back press or outside touch, so the
                // OK button and its callback are the only way out.
                setCancelable(false);
                break;
            case CONFIG_SERVICE_UNAVAILABLE:
                builder.setTitle(R.string.config_error_title)
                        .setMessage(R.string.config_error_msg)
                        .setPositiveButton(R.string.alert_ok, listener)
                        .setOnCancelListener(cancelListener);
                break;
            case FORCE_UPGRADE_OS_DIALOG:
                // This case has no buttons and is not cancelable, so once shown the user cannot
                // close it from the dialog itself. Title and message come from the unsupported-OS
                // configuration through TTUConfigUtil, which is also given a string resource for
                // each.
                TTUMinSupportConfig ttuUnsupportedOSConfiguration = Configuration.getTTUUnsupportedOSConfiguration();
                builder.setTitle(TTUConfigUtil.INSTANCE.getLocaleString(locale -> ttuUnsupportedOSConfiguration.getTitle(locale), R.string.unsupported_os_error_title))
                        .setMessage(TTUConfigUtil.INSTANCE.getLocaleString(locale -> ttuUnsupportedOSConfiguration.getMessage(locale), R.string.unsupported_os_error_msg));
                setCancelable(false);
                break;
            case WEBVIEW_URL_LOAD_CONNECTION_ERROR:
                builder.setTitle(R.string.webview_url_load_connection_error_title)
                        .setMessage(R.string.webview_url_load_connection_error_message)
                        .setPositiveButton(R.string.OK, listener);
                break;
            case WEB_PLAYER_GO_TO_TTO_DIALOG:
                // OK has no listener, so this dialog closes without ever reaching the callback.
                builder.setTitle(R.string.error_dialog_title)
                        .setPositiveButton(R.string.OK, null);

                if (mDialogMessage == null) {
                    builder.setMessage(R.string.error_occured);
                } else {
                    builder.setMessage(mDialogMessage);
                }

                break;
            case ACCESS_ERROR:
                builder.setTitle(R.string.error_dialog_title)
                        .setMessage(R.string.network_error_msg)
                        .setPositiveButton(R.string.OK, listener);
                setCancelable(false);
                break;
            case SERVER_ERROR:
                builder.setTitle(R.string.server_error_title)
                        .setMessage(R.string.server_error_occured)
                        .setPositiveButton(R.string.OK, listener);
                setCancelable(false);
                break;
            case CONFIRM_EXIT_DIALOG:
                // Yes finishes the host activity directly instead of going through the callback,
                // and No only closes the dialog.
                builder.setTitle(getString(R.string.exit_title))
                        .setMessage(getString(R.string.exit_body))
                        .setIcon(R.drawable.ic_checkball_launcher)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> getActivity().finish())
                        .setNegativeButton(android.R.string.no, null);
                break;
            case RATE_MY_APP_DIALOG:
                // Both buttons use the listener, so the callback hears yes and no separately, and
                // it also hears cancels.
                builder.setMessage(R.string.rate_app_message)
                        .setPositiveButton(R.string.dialog_yes_button, listener)
                        .setNegativeButton(R.string.rate_negative_no, listener)
                        .setOnCancelListener(cancelListener);
                break;
            case USER_EXPERIENCE_DIALOG:
                // There is no break here. The required variant only adds setCancelable(false) and
                // then shares the optional variant's setup below.
                setCancelable(false);
            case USER_EXPERIENCE_OPTIONAL_DIALOG:
                builder.setTitle(R.string.user_experience_title)
                        .setMessage(R.string.user_experience_message)
                        .setPositiveButton(R.string.user_experience_btn_good, listener)
                        .setNegativeButton(R.string.user_experience_btn_bad, listener)
                        .setOnCancelListener(cancelListener);
                break;
            case SSL_ERROR_DIALOG:
                // The message is read as a resolved string here and not passed as a resource id;
                // the result on screen is the same.
                String sslErrorMessage = getResources().getString(R.string.ssl_error_msg_default);
                builder.setTitle(R.string.ssl_error_title)
                        .setMessage(sslErrorMessage)
                        .setPositiveButton(R.string.OK, listener);
                setCancelable(false);
                break;
            case TTO_CONFIG_FETCH_ERROR:
                builder.setTitle(R.string.server_error_title)
                        .setMessage(R.string.server_error_occured)
                        .setPositiveButton(R.string.OK, listener);
                setCancelable(false);
                break;
            case SIGNED_OUT_OF_TURBOTAX:
                builder.setTitle(R.string.error_dialog_title_signed_out)
                        .setMessage(R.string.error_signed_out)
                        .setPositiveButton(R.string.OK, listener);
                break;
            case NOTIFICATION_PERMISSION_DIALOG:
                // This is the only case that styles its buttons. The flags set here take effect in
                // onStart, which upper-cases both buttons and recolors the negative one.
                builder.setTitle(R.string.notification_setting_title)
                        .setMessage(R.string.notification_setting_body)
                        .setNegativeButton(R.string.maybe_later, listener)
                        .setPositiveButton(R.string.notification_setting_go, listener);
                setCancelable(false);
                buttonAllCaps = true;
                // The color is resolved now against the fragment's context; onStart only applies
                // the stored value.
                negativeButtonColor = ContextCompat.getColor(getContext(), R.color.middle_gray);
                break;
            case GPS_PRICE_ERROR_DIALOG:
                builder.setTitle(R.string.gps_value_error_title)
                        .setMessage(R.string.gps_value_error_msg)
                        .setPositiveButton(R.string.restart_turbotax, listener);
                setCancelable(false);
                break;
            case DRIVERS_LICENCE_PARSE_FAILURE:
                builder.setTitle(R.string.onboarding_drivers_licence_parse_error_title)
                        .setMessage(R.string.onboarding_drivers_licence_parse_error_body)
                        .setPositiveButton(R.string.next, listener);
                break;
            case PDF_DOWNLOAD_PROGRESS_DIALOG:
                // This dialog shows a layout instead of a message and has no buttons, so it ends
                // only by a cancel or by a dismiss call.
                builder.setTitle(R.string.app_name_tt)
                        .setView(R.layout.dialog_pdfdownload_progress)
                        .setOnCancelListener(cancelListener);
                break;
            case PDF_DOWNLOAD_LAUNCH_DIALOG:
                builder.setTitle(R.string.app_name_tt)
                        .setMessage(R.string.file_downloaded_success)
                        .setPositiveButton(R.string.ok, listener);
                break;
            case PDF_DOWNLOAD_GET_VIEWER_DIALOG:
                builder.setTitle(R.string.app_name_tt)
                        .setMessage(R.string.file_downloaded_no_pdf_viewer)
                        .setPositiveButton(R.string.ok, listener);
                break;
            case PDF_DOWNLOAD_ERROR_DIALOG:
                builder.setTitle(R.string.app_name_tt)
                        .setMessage(R.string.file_download_error)
                        .setPositiveButton(R.string.ok, listener);
                break;
            case CONVOUI_SMARTLOOK_CONNECTION_FAILURE:
                builder.setTitle(R.string.convoui_sos_connection_fail_title)
                        .setMessage(R.string.convoui_sos_connection_fail_message)
                        .setPositiveButton(R.string.ok, listener);
                break;
            case CONVOUI_GLANCE_END_CALL_DIALOG:
                builder.setMessage(R.string.convoui_glance_end_call_message)
                        .setPositiveButton(R.string.convoui_end_call_yes, listener)
                        .setNegativeButton(R.string.convoui_end_call_no, listener)
                        .setOnCancelListener(cancelListener);
                break;
            case CONVOUI_GLANCE_CANCEL_CALL_DIALOG:
                // This is the last case, so no break is needed; an unmatched id falls out of the
                // switch with the builder still empty.
                builder.setTitle(R.string.convoui_cancel_call_title)
                        .setMessage(R.string.convoui_cancel_call_message)
                        .setPositiveButton(R.string.convoui_cancel_call_yes, listener)
                        .setNegativeButton(R.string.convoui_cancel_call_no, listener)
                        .setOnCancelListener(cancelListener);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so getButton can return real buttons.
        // A dialog that is not an androidx AlertDialog is left as it is.
        Dialog dialog = getDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialog;
            Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Either button may be null when the case defined no such button, hence the checks
            // before styling.
            if (buttonAllCaps) {
                if (buttonPositive != null) {
                    buttonPositive.setAllCaps(true);
                }
                if (buttonNegative != null) {
                    buttonNegative.setAllCaps(true);
                }
            }
            if (negativeButtonColor != -1 && buttonNegative != null) {
                buttonNegative.setTextColor(negativeButtonColor);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers cancels for every id, including those whose builder has no cancel listener. If
        // onCreateDialog has not run, the callback is still null and the cancel goes unreported.
        if (mDialogFragmentCallback != null) {
            mDialogFragmentCallback.onCancel(mDialogId);
        }

    }

    /**
     * Closes and unregisters the fragment recorded for an id. An unknown id does nothing. A
     * fragment not attached to an activity is neither dismissed nor removed, so its entry stays in
     * the map.
     */
    public static void dismiss(int dialogId) {
        if (null != mDialogs) {
            TTUDialogFragment dialogFragment = mDialogs.get(dialogId);
            if (null != dialogFragment && null != dialogFragment.getActivity()) {
                // A resumed fragment is dismissed normally. Otherwise dismissAllowingStateLoss
                // avoids the IllegalStateException that committing the removal after the state is
                // saved would throw.
                if (dialogFragment.isResumed()) {
                    dialogFragment.dismiss();
                } else {
                    // Not resumed: the state may already be saved
                    dialogFragment.dismissAllowingStateLoss();
                }
                // Frees the entry so the map no longer refers to the closed fragment.
                mDialogs.remove(dialogId);
            }
        }
    }

    /**
     * Five ids get dedicated subclasses; every other id gets a plain TTUDialogFragment, even one
     * that onCreateDialog has no case for. The method is package-private, so callers outside this
     * package go through getDialog, which also sets the id and registers the result.
     */
    static TTUDialogFragment getDialogFragmentInstance(int dialogId) {
        TTUDialogFragment dialogFragment = null;
        switch (dialogId) {
            case FORCE_UPGRADE_APP_DIALOG:
                dialogFragment = new ForceUpgradeTtuAppDialog();
                break;
            case SIGN_IN_BAILOUT:
                dialogFragment = new SignInBailOutDialog();
                break;
            case GET_USER_DATA_ERROR_DIALOG:
                dialogFragment = new GetUserDataErrorDialog();
                break;
            case GET_USER_DATA_NO_NETWORK_ERROR:
                dialogFragment = new GetUserDataNoNetworkErrorDialog();
                break;
            case GPS_MISSING_DIALOG:
                dialogFragment = new InstallPlayServiceDialog();
                break;
            default:
                dialogFragment = new TTUDialogFragment();
                break;
        }
        return dialogFragment;
    }

    /**
     * Works on the static map even though it is an instance method, and it can drop any id, not
     * only this fragment's. Unlike dismiss, it does not close the dialog. It returns whether the
     * id is absent afterwards.
     */
    public boolean removeDialogFragment(int dialogId) {
        mDialogs.remove(dialogId);
        return !mDialogs.containsKey(dialogId);
    }
}
