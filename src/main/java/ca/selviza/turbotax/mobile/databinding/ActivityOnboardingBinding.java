/*
 * Ties the onboarding screen layout to typed view references. inflate builds the view tree from
 * the layout resource, can add it to a parent, and hands the root to bind. bind looks up six child
 * views by id and wraps them with the root, so callers reach the back button, both progress bars,
 * the carousel pager, the placeholder frame and the toolbar as fields. If any of those views is
 * absent, bind throws instead of returning a partial binding.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import ca.selviza.turbotax.mobile.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot, typed as ConstraintLayout because bind casts the root
   * to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final ProgressBar obProgress;

  @NonNull
  public final ViewPager2 onboardingCarousel;

  @NonNull
  public final FrameLayout placeholder;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every lookup has succeeded, so each field is non-null for the
   * binding's life.
   */
  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonBack, @NonNull ProgressBar obProgress,
      @NonNull ViewPager2 onboardingCarousel, @NonNull FrameLayout placeholder,
      @NonNull ProgressBar spinner, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.obProgress = obProgress;
    this.onboardingCarousel = onboardingCarousel;
    this.placeholder = placeholder;
    this.spinner = spinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the call return the layout's own root rather than
    // the parent, which bind needs; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out leaves id on the first missing
    // view, and the code after the block reports that one.
    missingId: {
      id = ca.selviza.tto.mobile.R.id.button_back;
      ImageView buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.obProgress;
      ProgressBar obProgress = rootView.findViewById(id);
      if (obProgress == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.onboarding_carousel;
      ViewPager2 onboardingCarousel = rootView.findViewById(id);
      if (onboardingCarousel == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.placeholder;
      FrameLayout placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.spinner;
      ProgressBar spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a ConstraintLayout.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, buttonBack, obProgress,
          onboardingCarousel, placeholder, spinner, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
