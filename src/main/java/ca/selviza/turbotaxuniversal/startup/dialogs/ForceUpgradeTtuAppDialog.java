/*
 * Builds a dialog that cannot be cancelled. Its title, message and button text each come from the
 * minimum-version config for the current locale when that config exists, and otherwise from the
 * app's string resources. The button's handler opens the config's update link, or this package's
 * store page when that link is null or empty, and then closes the task either way. A startup event
 * is recorded each time onCreateDialog builds the dialog.
 */
package ca.selviza.turbotaxuniversal.startup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ca.selviza.tto.mobile.R;
import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.model.TTUMinSupportConfig;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUConfigUtil;
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

/**
 * Shown when the app is older than the configured minimum version (dialog 1005). Texts come from
 * the minAppVersionSupport config in the device language, with bundled fallbacks; the only way out
 * is its button, which opens the update link and leaves the app.
 */
public class ForceUpgradeTtuAppDialog extends TTUDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without this, the back key or a tap outside would close the dialog and leave the
        // unsupported app usable.
        setCancelable(false);
        final TTUMinSupportConfig config = Configuration.getTTUMinVersionConfiguration();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(TTUConfigUtil.INSTANCE.getLocaleString(locale -> config == null ? null : config.getTitle(locale), R.string.force_upgrade_title))
                .setMessage(TTUConfigUtil.INSTANCE.getLocaleString(locale -> config == null ? null : config.getMessage(locale), R.string.force_upgrade_msg))
                .setPositiveButton(TTUConfigUtil.INSTANCE.getLocaleString(locale -> config == null ? null : config.getCTA(locale), R.string.install),
                        (dialog, id) -> {
                            String link = config == null ? null : config.getUnsupportedCTALink();
                            if (link == null || link.isEmpty()) {
                                link = "market://details?id=" + getActivity().getPackageName();
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The intent is started only when some app can handle the link,
                            // because startActivity throws when none can. The task is closed
                            // whether or not anything was opened.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                            getActivity().finishAndRemoveTask();
                        });
        AlertDialog dialog = builder.create();
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.FORCE_UPGRADE_TTU_APP_DIALOG_SHOWN, null);
        return dialog;
    }
}
