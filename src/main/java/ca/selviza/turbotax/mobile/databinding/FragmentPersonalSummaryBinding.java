/*
 * Binds one inflated fragment_personal_summary tree to fifteen of its children plus the root.
 * inflate builds the tree and hands it to bind. bind finds each child by id in field order, throws
 * NullPointerException with the resource name at the first one missing, and only then calls the
 * private constructor. The instance keeps no other state: each field is fixed at construction and
 * points into the view tree bind received.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * ViewBinding for fragment_personal_summary.xml.
 */
public final class FragmentPersonalSummaryBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * address and addressInput are found by separate lookups, so the layout must contain both ids;
     * nothing here checks that one sits inside the other.
     */
    @NonNull
    public final TextInputLayout address;

    @NonNull
    public final TextInputEditText addressInput;

    @NonNull
    public final TextInputLayout birthday;

    @NonNull
    public final TextInputEditText birthdayInput;

    @NonNull
    public final ImageView blueBackground;

    @NonNull
    public final TTUButton buttonNext;

    @NonNull
    public final TTUButton buttonScan;

    @NonNull
    public final TextView edit;

    @NonNull
    public final TextView email;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView por;

    @NonNull
    public final TextView porHint;

    /**
     * Typed as plain View, so any widget class carrying this id passes the lookup.
     */
    @NonNull
    public final View porHintClickArea;

    /**
     * Found by lookup, unlike rootView, which bind takes by casting the view it was given.
     */
    @NonNull
    public final ConstraintLayout summaryCard;

    @NonNull
    public final TextView title;

    /**
     * Sixteen parameters in field order. Six are TextView, so swapping arguments among edit,
     * email, name, por, porHint and title still compiles and silently binds the wrong view.
     */
    private FragmentPersonalSummaryBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull TextInputLayout address,
                                           @NonNull TextInputEditText addressInput,
                                           @NonNull TextInputLayout birthday,
                                           @NonNull TextInputEditText birthdayInput,
                                           @NonNull ImageView blueBackground,
                                           @NonNull TTUButton buttonNext,
                                           @NonNull TTUButton buttonScan,
                                           @NonNull TextView edit,
                                           @NonNull TextView email,
                                           @NonNull TextView name,
                                           @NonNull TextView por,
                                           @NonNull TextView porHint,
                                           @NonNull View porHintClickArea,
                                           @NonNull ConstraintLayout summaryCard,
                                           @NonNull TextView title) {
        // Plain assignment only; no argument is checked again, since bind has already rejected
        // nulls.
        this.rootView = rootView;
        this.address = address;
        this.addressInput = addressInput;
        this.birthday = birthday;
        this.birthdayInput = birthdayInput;
        this.blueBackground = blueBackground;
        this.buttonNext = buttonNext;
        this.buttonScan = buttonScan;
        this.edit = edit;
        this.email = email;
        this.name = name;
        this.por = por;
        this.porHint = porHint;
        this.porHintClickArea = porHintClickArea;
        this.summaryCard = summaryCard;
        this.title = title;
    }

    /**
     * Returns the root cast in bind, not summaryCard, even though both are ConstraintLayouts.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPersonalSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        // No container, so the root is neither attached nor given parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPersonalSummaryBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup container,
                                                        boolean attachToParent) {
        // The inflater returns the new root because attachToRoot is false. addView then attaches
        // it on request and throws if container is null.
        View root = inflater.inflate(R.layout.fragment_personal_summary, container, false);
        if (attachToParent) container.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentPersonalSummaryBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup under way, which the exception message resolves to
        // a resource name.
        int id;
        // Lookups follow field order. For example, if both birthday and email are absent, birthday
        // fails first and only its name appears.
        id = ca.selviza.tto.mobile.R.id.address;
        TextInputLayout address = rootView.findViewById(id);
        if (address == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.address_input;
        TextInputEditText addressInput = rootView.findViewById(id);
        if (addressInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The birthday and por_hint ids come from this module's R class, the rest from other
        // generated R classes. findViewById compares only integers, so each constant must equal
        // the id in the inflated layout or its lookup returns null.
        id = R.id.birthday;
        TextInputLayout birthday = rootView.findViewById(id);
        if (birthday == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.birthday_input;
        TextInputEditText birthdayInput = rootView.findViewById(id);
        if (birthdayInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Every child is required: removing blue_background from the layout makes bind throw here
        // rather than leave the field null.
        id = ca.selviza.tto.mobile.R.id.blue_background;
        ImageView blueBackground = rootView.findViewById(id);
        if (blueBackground == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.button_next;
        TTUButton buttonNext = rootView.findViewById(id);
        if (buttonNext == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // buttonNext and buttonScan share the TTUButton type; only their ids keep them apart, and
        // each has its own check.
        id = ca.selviza.tto.mobile.R.id.button_scan;
        TTUButton buttonScan = rootView.findViewById(id);
        if (buttonScan == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.edit;
        TextView edit = rootView.findViewById(id);
        if (edit == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.email;
        TextView email = rootView.findViewById(id);
        if (email == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.name;
        TextView name = rootView.findViewById(id);
        if (name == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.por;
        TextView por = rootView.findViewById(id);
        if (por == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.por_hint;
        TextView porHint = rootView.findViewById(id);
        if (porHint == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // A missing por_hint_click_area throws here even though por_hint above was found; every
        // check is independent.
        id = ca.selviza.tto.mobile.R.id.por_hint_click_area;
        View porHintClickArea = rootView.findViewById(id);
        if (porHintClickArea == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.summary_card;
        ConstraintLayout summaryCard = rootView.findViewById(id);
        if (summaryCard == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The title constant is read from the coil.gif R class and, like the others, has to equal
        // the id the layout gives this TextView.
        id = coil.gif.R.id.title;
        TextView title = rootView.findViewById(id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Reached only when all fifteen lookups succeeded; the cast requires the root element to
        // be a ConstraintLayout.
        return new FragmentPersonalSummaryBinding((ConstraintLayout) rootView, address, addressInput,
                birthday, birthdayInput, blueBackground, buttonNext, buttonScan, edit, email,
                name, por, porHint, porHintClickArea, summaryCard, title);
    }
}
