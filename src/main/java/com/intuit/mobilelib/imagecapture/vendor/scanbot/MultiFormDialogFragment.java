package com.intuit.mobilelib.imagecapture.vendor.scanbot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.intuit.mobilelib.imagecapture.R;

/**
 * Warns that more than one form is in the camera frame.
 */
public class MultiFormDialogFragment extends DialogFragment {

    public static MultiFormDialogFragment newInstance() {
        return new MultiFormDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.capture_multi_form_title)
                .setMessage(R.string.capture_multi_form_message)
                .setPositiveButton(R.string.sc_imagecapture_dismiss, (dialog, which) -> dismiss())
                .create();
    }
}
