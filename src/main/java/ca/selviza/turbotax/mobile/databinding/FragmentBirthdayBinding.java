/*
 * Holds one inflated fragment_birthday tree and direct references to three of its children:
 * buttonNext, inputDob and welcomeText. Both inflate overloads end in bind, which looks each child
 * up by id and throws on the first one missing. Any instance that exists therefore has all three
 * set, and getRoot returns the same view bind was given.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

/**
 * ViewBinding for fragment_birthday.xml.
 */
public final class FragmentBirthdayBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    public final TTUButton buttonNext;

    public final AppCompatEditText inputDob;

    public final TTUTextView welcomeText;

    /**
     * Private, so instances come only from bind, after every lookup has passed its null check.
     */
    private FragmentBirthdayBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull TTUButton buttonNext,
                                    @NonNull AppCompatEditText inputDob,
                                    @NonNull TTUTextView welcomeText) {
        this.rootView = rootView;
        this.buttonNext = buttonNext;
        this.inputDob = inputDob;
        this.welcomeText = welcomeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBirthdayBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup container,
                                                  boolean attachToParent) {
        // attachToRoot stays false because LayoutInflater would otherwise return the container
        // instead of the new root that bind needs. The container still supplies layout params, and
        // addView attaches the root by hand, so attachToParent true with a null container throws.
        View root = inflater.inflate(R.layout.fragment_birthday, container, false);
        if (attachToParent) container.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentBirthdayBinding bind(@NonNull View rootView) {
        // id is set before each lookup so the exception can name the resource; for example, the
        // full button_next name appears if that view is absent.
        int id = ca.selviza.tto.mobile.R.id.button_next;
        TTUButton buttonNext = rootView.findViewById(ca.selviza.tto.mobile.R.id.button_next);
        if (buttonNext == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.input_dob;
        AppCompatEditText inputDob = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_dob);
        if (inputDob == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.welcome_text;
        TTUTextView welcomeText = rootView.findViewById(R.id.welcome_text);
        if (welcomeText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The cast requires the layout's root element to be a ConstraintLayout, otherwise it
        // throws ClassCastException.
        return new FragmentBirthdayBinding((ConstraintLayout) rootView, buttonNext, inputDob,
                welcomeText);
    }
}
