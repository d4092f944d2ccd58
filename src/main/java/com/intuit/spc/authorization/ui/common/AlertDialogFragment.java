/*
 * Builds a configurable alert dialog from its arguments bundle and sends button clicks back to the
 * fragment set with setTargetFragment. onCreateDialog reads the title and message (a resource id
 * takes precedence over a string), the optional positive and negative buttons, and an optional
 * extra layout, then creates the dialog through AlertDialog.Builder. Positive and negative clicks
 * reach the target through AlertDialogFragment.OnClickListener along with the arguments bundle.
 * The built-in three-button layout instead reports to the target as a View.OnClickListener and
 * dismisses the dialog. A target that is no longer attached is dropped on save and gets no
 * callbacks.
 */
package com.intuit.spc.authorization.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.util.CommonUtil;

/**
 * The caller supplies every setting through setArguments using the ARG_ keys below, and each is
 * read once when the dialog is built.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Read with getString, and used only when ARG_ALERT_DIALOG_TITLE_RES_ID is absent or not
     * positive.
     */
    public static final String ARG_ALERT_DIALOG_TITLE_STRING_VALUE = "ARG_ALERT_DIALOG_TITLE_STRING_VALUE";

    /**
     * Bundle.getInt returns 0 for a missing key, so any value of 0 or below means no title
     * resource.
     */
    public static final String ARG_ALERT_DIALOG_TITLE_RES_ID = "ARG_ALERT_DIALOG_TITLE_RES_ID";

    public static final String ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE = "ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE";

    public static final String ARG_ALERT_DIALOG_MESSAGE_RES_ID = "ARG_ALERT_DIALOG_MESSAGE_RES_ID";

    /**
     * A missing or non-positive value leaves the dialog without that button; the negative key
     * below follows the same rule.
     */
    public static final String ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID = "ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID";

    public static final String ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID = "ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID";

    public static final String ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID = "ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID";

    public static final String ARG_ALERT_EXCEPTION_OBJECT = "ARG_ALERT_EXCEPTION_OBJECT";

    /**
     * The stacked label keys are read only when the additional layout is
     * R.layout.alert_three_vertically_layed_out_buttons.
     */
    public static final String ARG_ALERT_STACKED_BUTTON0_LABEL_ID = "ARG_ALERT_STACKED_BUTTON0_LABEL_ID";

    public static final String ARG_ALERT_STACKED_BUTTON1_LABEL_ID = "ARG_ALERT_STACKED_BUTTON1_LABEL_ID";

    public static final String ARG_ALERT_STACKED_BUTTON2_LABEL_ID = "ARG_ALERT_STACKED_BUTTON2_LABEL_ID";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Example: if the title res id key is unset, getInt gives 0, so the title string is tried
        // instead; if that is null or empty, the dialog gets no title.
        if (getArguments().getInt(ARG_ALERT_DIALOG_TITLE_RES_ID) > 0) {
            builder.setTitle(getArguments().getInt(ARG_ALERT_DIALOG_TITLE_RES_ID));
        } else if (hasTitleStringValue()) {
            builder.setTitle(getArguments().getString(ARG_ALERT_DIALOG_TITLE_STRING_VALUE));
        }

        if (getArguments().getInt(ARG_ALERT_DIALOG_MESSAGE_RES_ID) > 0) {
            builder.setMessage(getArguments().getInt(ARG_ALERT_DIALOG_MESSAGE_RES_ID));
        } else if (hasMessageStringValue()) {
            builder.setMessage(getArguments().getString(ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE));
        }

        int positiveButtonId = getArguments().getInt(ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID);
        if (positiveButtonId > 0) {
            // The positive and negative listeners are added only for positive label ids, so an
            // unset key produces no button.
            builder.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isTargetFragmentNotNullAndAttached()) {
                        // The target must implement AlertDialogFragment.OnClickListener, because
                        // the cast is not checked first; which is the DialogInterface button
                        // constant for the clicked button.
                        performClick((AlertDialogFragment.OnClickListener) getTargetFragment(), which);
                    }
                }
            });

        }

        int negativeButtonId = getArguments().getInt(ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID);
        if (negativeButtonId > 0) {
            builder.setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isTargetFragmentNotNullAndAttached()) {
                        performClick((AlertDialogFragment.OnClickListener) getTargetFragment(), which);
                    }
                }
            });
        }

        final int additionalLayoutResId = getArguments().getInt(ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID);
        if (additionalLayoutResId > 0) {
            // Passing a null parent means the inflated view gets no layout params from a
            // container; the dialog hosts it through setView below.
            View alertView = getActivity().getLayoutInflater().inflate(additionalLayoutResId, null);
            // Only this one layout gets labels and click wiring here; any other layout id is shown
            // as it was inflated.
            if (additionalLayoutResId == R.layout.alert_three_vertically_layed_out_buttons) {

                // When the target is missing or detached, the three-button view is still shown,
                // but this code neither labels its buttons nor attaches listeners to them.
                if (isTargetFragmentNotNullAndAttached()) {
                    final Fragment presentingFragment = getTargetFragment();

                    // The interface is checked before any button is wired, so a wrong target fails
                    // while the dialog is being created rather than on the first click.
                    if (!(presentingFragment instanceof View.OnClickListener)) {
                        throw new ClassCastException(
                                presentingFragment.getClass().getName()
                                        + " must implement the "
                                        + View.OnClickListener.class.getName()
                                        + " interface.");
                    }

                    Button stackedButton0 = (Button) alertView.findViewById(R.id.stacked_button_0);
                    stackedButton0.setText(getArguments().getInt(ARG_ALERT_STACKED_BUTTON0_LABEL_ID));
                    // Registering through InstrumentationCallbacks installs the listener on the
                    // button.
                    InstrumentationCallbacks.setOnClickListenerCalled(stackedButton0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((View.OnClickListener)presentingFragment).onClick(v);
                            // The target's onClick runs first and receives the button view, so it
                            // can tell the buttons apart by id; the dialog is then dismissed.
                            AlertDialogFragment.this.dismiss();
                        }
                    });

                    Button stackedButton1 = (Button) alertView.findViewById(R.id.stacked_button_1);
                    stackedButton1.setText(getArguments().getInt(ARG_ALERT_STACKED_BUTTON1_LABEL_ID));
                    InstrumentationCallbacks.setOnClickListenerCalled(stackedButton1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((View.OnClickListener)presentingFragment).onClick(v);
                            AlertDialogFragment.this.dismiss();
                        }
                    });

                    //Third button is placed by default but is hidden when no label is given for it
                    Button stackedButton2 = (Button) alertView.findViewById(R.id.stacked_button_2);
                    // A missing key gives 0, and View.GONE keeps the hidden button from taking up
                    // space in the layout.
                    if (getArguments().getInt(ARG_ALERT_STACKED_BUTTON2_LABEL_ID) ==
                            0) {
                        stackedButton2.setVisibility(View.GONE);
                    } else {
                        stackedButton2.setText(getArguments().getInt(ARG_ALERT_STACKED_BUTTON2_LABEL_ID));
                        InstrumentationCallbacks.setOnClickListenerCalled(stackedButton2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((View.OnClickListener)presentingFragment).onClick(v);
                                AlertDialogFragment.this.dismiss();
                            }
                        });
                    }
                }
            }
            // Add additional UI components to the dispayed dialog
            builder.setView(alertView);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Determines if a String was assigned to the ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE key of the Bundle instance in
     * getArguments()
     * @return Boolean indicating whether or not a message value String was set
     */
    private boolean hasMessageStringValue() {
        // Example: an empty string returns false, so the dialog gets no message and the builder is
        // left untouched.
        return getArguments().getString(ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE) != null && getArguments().getString
                (ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE).isEmpty() == false;
    }

    /**
     * Determines if a String was assigned to the ARG_ALERT_DIALOG_TITLE_STRING_VALUE key of the Bundle instance in
     * getArguments()
     * @return Boolean indicating whether or not a title value String was set
     */
    private boolean hasTitleStringValue() {
        return getArguments().getString(ARG_ALERT_DIALOG_TITLE_STRING_VALUE) != null && getArguments().getString
                (ARG_ALERT_DIALOG_TITLE_STRING_VALUE).isEmpty() == false;
    }

    /**
     * Calls on the target fragment to register a click event on the indicated button
     * @param pressedButton
     */
    private void performClick(AlertDialogFragment.OnClickListener onClickListener, int pressedButton) {

        // A missing listener is logged instead of being dereferenced
        if(onClickListener != null) {
            // The fragment's own arguments are passed back, so the target can read any extra keys
            // the caller stored to identify this dialog.
            onClickListener.onClick(AlertDialogFragment.this, getArguments(), pressedButton);
        }
        else {
            Logger.getInstance().logError("AlertDialogFragment - onClickListener is null");
        }
    }

    /**
     * Interface that must be implemented by any fragment wishing to assign this fragment as the target via
     * setTargetFragment
     */
    public interface OnClickListener {
        /**
         * whichButton carries the value the dialog passed to DialogInterface.OnClickListener for
         * the clicked button.
         */
        void onClick(AlertDialogFragment alertDialogFragment, Bundle extraInformation, int whichButton);
    }

    /**
     * Saves the fragment state and drops the reference to the target fragment when it is no longer attached.
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The target is kept when it is still attached, so it can receive clicks after the dialog
        // is restored.
        if(isTargetFragmentNotNullAndAttached() == false) {
            // Nullify the targeted fragment as it is no longer alive
            setTargetFragment(null, -1);
        }
    }

    /**
     * Guards every target callback and the save step; the check itself is left to
     * CommonUtil.isFragmentNotNullAndAttached.
     */
    private boolean isTargetFragmentNotNullAndAttached(){
        return CommonUtil.isFragmentNotNullAndAttached(getTargetFragment());
    }
}
