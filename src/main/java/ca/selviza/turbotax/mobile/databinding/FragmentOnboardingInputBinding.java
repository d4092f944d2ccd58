/*
 * Binds one inflated fragment_onboarding_input tree to a button, an edit text, a title and a
 * nested ViewInputErrorBinding. inflate creates the tree and passes it to bind, which checks each
 * child in turn and throws on the first one missing. The error child is not stored as a bare view:
 * bind wraps it in its own binding, and callers reach it through that binding.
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
 * ViewBinding for fragment_onboarding_input.xml.
 */
public final class FragmentOnboardingInputBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TTUButton buttonNext;

    /**
     * A binding, not a View: it is built from the error_input child by ViewInputErrorBinding.bind.
     */
    @NonNull
    public final ViewInputErrorBinding errorInput;

    @NonNull
    public final AppCompatEditText input;

    @NonNull
    public final TTUTextView title;

    private FragmentOnboardingInputBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull TTUButton buttonNext,
                                           @NonNull ViewInputErrorBinding errorInput,
                                           @NonNull AppCompatEditText input,
                                           @NonNull TTUTextView title) {
        this.rootView = rootView;
        this.buttonNext = buttonNext;
        this.errorInput = errorInput;
        this.input = input;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOnboardingInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOnboardingInputBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup container,
                                                         boolean attachToParent) {
        // Passing false keeps the return value as the inflated root. container must be non-null if
        // attachToParent is true, since addView is called on it.
        View root = inflater.inflate(R.layout.fragment_onboarding_input, container, false);
        if (attachToParent) {
            container.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOnboardingInputBinding bind(@NonNull View rootView) {
        int id;
        id = ca.selviza.tto.mobile.R.id.button_next;
        TTUButton buttonNext = rootView.findViewById(id);
        if (buttonNext == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = ca.selviza.tto.mobile.R.id.error_input;
        // Looked up as a plain View because only its presence is checked here; typing is left to
        // the nested binding.
        View errorInputView = rootView.findViewById(id);
        if (errorInputView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Runs only after the null check, so the nested bind always receives an existing view.
        ViewInputErrorBinding errorInput = ViewInputErrorBinding.bind(errorInputView);

        id = ca.selviza.tto.mobile.R.id.input;
        AppCompatEditText input = rootView.findViewById(id);
        if (input == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The title id is read from the coil.gif R class. findViewById matches only the integer,
        // so this value must equal the id the layout gives its title view, or bind throws below.
        id = coil.gif.R.id.title;
        TTUTextView title = rootView.findViewById(id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root element has to be a ConstraintLayout or this cast throws.
        return new FragmentOnboardingInputBinding((ConstraintLayout) rootView, buttonNext,
                errorInput, input, title);
    }
}
