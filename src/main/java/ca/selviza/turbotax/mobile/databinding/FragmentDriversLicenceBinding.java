/*
 * Wraps one inflated fragment_drivers_licence tree and exposes six of its children: two
 * TTUButtons, three TTUTextViews and a LottieAnimationView. Callers reach it through inflate,
 * which creates the views, or through bind, which takes an existing tree. inflate always delegates
 * to bind, the one place where lookups and checks happen. bind searches the children in field
 * order and stops at the first missing view, so an error names only that one even if several are
 * absent.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * ViewBinding for fragment_drivers_licence.xml.
 */
public final class FragmentDriversLicenceBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    public final TTUButton buttonNext;

    public final TTUButton buttonScan;

    public final TTUTextView driversLicenceDesc;

    public final TTUTextView driversLicenceFaq;

    public final LottieAnimationView driversLicenceScanAnimation;

    public final TTUTextView driversLicenceTitle;

    /**
     * Only bind calls this, passing views it has already checked, so the six public fields are
     * never null.
     */
    private FragmentDriversLicenceBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull TTUButton buttonNext,
                                          @NonNull TTUButton buttonScan,
                                          @NonNull TTUTextView driversLicenceDesc,
                                          @NonNull TTUTextView driversLicenceFaq,
                                          @NonNull LottieAnimationView driversLicenceScanAnimation,
                                          @NonNull TTUTextView driversLicenceTitle) {
        this.rootView = rootView;
        this.buttonNext = buttonNext;
        this.buttonScan = buttonScan;
        this.driversLicenceDesc = driversLicenceDesc;
        this.driversLicenceFaq = driversLicenceFaq;
        this.driversLicenceScanAnimation = driversLicenceScanAnimation;
        this.driversLicenceTitle = driversLicenceTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDriversLicenceBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null container the root gets no parent layout params; because attachToParent is
        // false, addView is never reached with null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDriversLicenceBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup container,
                                                        boolean attachToParent) {
        // Passing false to the inflater keeps its return value as the inflated root rather than
        // the container. Attaching, when asked, is done afterwards with addView, which needs a
        // non-null container.
        View root = inflater.inflate(R.layout.fragment_drivers_licence, container, false);
        if (attachToParent) container.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentDriversLicenceBinding bind(@NonNull View rootView) {
        // Each message resolves the resource name through getResources at throw time, so the id
        // under test is stored in id just before its lookup.
        int id = ca.selviza.tto.mobile.R.id.button_next;
        TTUButton buttonNext = rootView.findViewById(ca.selviza.tto.mobile.R.id.button_next);
        if (buttonNext == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.button_scan;
        TTUButton buttonScan = rootView.findViewById(ca.selviza.tto.mobile.R.id.button_scan);
        if (buttonScan == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Ids come from two generated R classes, and findViewById compares only the integer. A
        // constant that does not equal the id in the inflated layout yields null and the exception
        // below.
        id = R.id.drivers_licence_desc;
        TTUTextView driversLicenceDesc = rootView.findViewById(R.id.drivers_licence_desc);
        if (driversLicenceDesc == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = ca.selviza.tto.mobile.R.id.drivers_licence_faq;
        TTUTextView driversLicenceFaq = rootView.findViewById(ca.selviza.tto.mobile.R.id.drivers_licence_faq);
        if (driversLicenceFaq == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The animation view gets the same required-view check as the buttons and text views;
        // nothing here starts or configures it.
        id = ca.selviza.tto.mobile.R.id.drivers_licence_scan_animation;
        LottieAnimationView driversLicenceScanAnimation =
                rootView.findViewById(ca.selviza.tto.mobile.R.id.drivers_licence_scan_animation);
        if (driversLicenceScanAnimation == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        id = R.id.drivers_licence_title;
        TTUTextView driversLicenceTitle = rootView.findViewById(R.id.drivers_licence_title);
        if (driversLicenceTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Arguments follow the constructor's order. buttonNext and buttonScan share a type, as do
        // the three TTUTextViews, so a swap here would still compile.
        return new FragmentDriversLicenceBinding((ConstraintLayout) rootView, buttonNext,
                buttonScan, driversLicenceDesc, driversLicenceFaq, driversLicenceScanAnimation,
                driversLicenceTitle);
    }
}
