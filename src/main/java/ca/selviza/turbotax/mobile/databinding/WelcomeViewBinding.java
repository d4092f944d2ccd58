package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

import com.google.android.material.tabs.TabLayout;

/**
 * The type Welcome view binding.
 */
public final class WelcomeViewBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The Guideline button top.
     */
    public final Guideline guidelineButtonTop;
    /**
     * The Intro anim carousel.
     */
    public final ViewPager2 introAnimCarousel;
    /**
     * The Loading indicator.
     */
    public final ActivitySplashScreenBinding loadingIndicator;
    /**
     * The New here.
     */
    public final TTUButton newHere;
    /**
     * The Sign in.
     */
    public final TTUButton signIn;
    /**
     * The Tab dots.
     */
    public final TabLayout tabDots;

    private WelcomeViewBinding(ConstraintLayout rootView, Guideline guidelineButtonTop,
                               ViewPager2 introAnimCarousel, ActivitySplashScreenBinding loadingIndicator,
                               TTUButton newHere, TTUButton signIn, TabLayout tabDots) {
        this.rootView = rootView;
        this.guidelineButtonTop = guidelineButtonTop;
        this.introAnimCarousel = introAnimCarousel;
        this.loadingIndicator = loadingIndicator;
        this.newHere = newHere;
        this.signIn = signIn;
        this.tabDots = tabDots;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate welcome view binding.
     *
     * @param inflater the inflater
     * @return the welcome view binding
     */
    public static WelcomeViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate welcome view binding.
     *
     * @param inflater       the inflater
     * @param parent         the parent
     * @param attachToParent the attach to parent
     * @return the welcome view binding
     */
    public static WelcomeViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        // Inflating without attaching still uses parent for layout params; attachToParent true
        // with a null parent would fail at addView.
        View root = inflater.inflate(R.layout.welcome_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind welcome view binding.
     *
     * @param rootView the root view
     * @return the welcome view binding
     */
    public static WelcomeViewBinding bind(View rootView) {
        // id holds the last looked-up required view id, reported if that view is missing
        int id;
        // Lookups run in a fixed order and stop at the first missing required view, whose id is
        // left in id for the error below.
        missingId:
        {
            // The guideline is optional and may be null
            Guideline guidelineButtonTop = rootView.findViewById(R.id.guideline_button_top);
            id = ca.selviza.tto.mobile.R.id.intro_anim_carousel;
            ViewPager2 introAnimCarousel = rootView.findViewById(id);
            if (introAnimCarousel != null) {
                id = ca.selviza.tto.mobile.R.id.loading_indicator;
                View loadingIndicator = rootView.findViewById(id);
                if (loadingIndicator != null) {
                    // The included loading view is bound as its own nested binding; that call can
                    // throw on its own if its inner views are missing.
                    ActivitySplashScreenBinding binding_loadingIndicator = ActivitySplashScreenBinding.bind(loadingIndicator);
                    id = R.id.new_here;
                    TTUButton newHere = rootView.findViewById(id);
                    if (newHere != null) {
                        id = R.id.sign_in;
                        TTUButton signIn = rootView.findViewById(id);
                        if (signIn != null) {
                            id = ca.selviza.tto.mobile.R.id.tabDots;
                            TabLayout tabDots = rootView.findViewById(id);
                            if (tabDots != null) {
                                // The root is cast to ConstraintLayout, so bind fails with
                                // ClassCastException on any other root type even when every child
                                // is found.
                                return new WelcomeViewBinding((ConstraintLayout) rootView, guidelineButtonTop, introAnimCarousel,
                                        binding_loadingIndicator, newHere, signIn, tabDots);
                            }
                        }
                    }
                }
                break missingId;
            }
        }
        // Reached only when a required view is missing; the id is turned into its resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
