/*
 * Wraps the splash screen layout, a FrameLayout root holding one Lottie animation view, so callers
 * can reach the animation as a field. inflate creates the tree and forwards it to bind, which
 * checks that the animation view exists before building the binding.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ActivitySplashScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView splashLottieAnimation;

  /**
   * Private, so bind is the only path that creates an instance, and it does so only with a found
   * animation view.
   */
  private ActivitySplashScreenBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView splashLottieAnimation) {
    this.rootView = rootView;
    this.splashLottieAnimation = splashLottieAnimation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.splash_lottie_animation;
      LottieAnimationView splashLottieAnimation = rootView.findViewById(id);
      if (splashLottieAnimation == null) {
        break missingId;
      }

      // Casting requires the root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new ActivitySplashScreenBinding((FrameLayout) rootView, splashLottieAnimation);
    }
    // With a single lookup, the reported name can only be the animation view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
