/*
 * Binds one launch-carousel item, a ConstraintLayout root with a description text, an animation
 * view and a title text. inflate creates the item layout and then calls bind. bind finds each
 * child by ID and either builds the holder or throws naming the first ID it could not find. The
 * lookups draw their IDs from three different R classes, so each constant must match the ID the
 * layout actually assigns.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

import com.airbnb.lottie.LottieAnimationView;

@SuppressWarnings("FieldCanBeLocal")
public final class VhLaunchCarouselItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView desc;

  /**
   * An animation view from the Lottie library, held as found; nothing here loads or starts an
   * animation.
   */
  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final TextView title;

  private VhLaunchCarouselItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView desc,
      @NonNull LottieAnimationView lottieAnimation, @NonNull TextView title) {
    this.rootView = rootView;
    this.desc = desc;
    this.lottieAnimation = lottieAnimation;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhLaunchCarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhLaunchCarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached by hand after inflating with attach false, so bind works on the item's own root;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.vh_launch_carousel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhLaunchCarouselItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The ID is read from the ca.selviza.tto.mobile R class, so the layout must use the same
      // resource name for the lookup to match.
      id = ca.selviza.tto.mobile.R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.lottie_animation;
      LottieAnimationView lottieAnimation = rootView.findViewById(id);
      if (lottieAnimation == null) {
        break missingId;
      }

      // The title ID is read from a third R class, so the lookup succeeds only if that class's
      // title constant equals the ID the layout gives its title view.
      id = coil.gif.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a wrong root type shows up as a ClassCastException
      // rather than as a missing-view error.
      return new VhLaunchCarouselItemBinding((ConstraintLayout) rootView, desc, lottieAnimation,
          title);
    }
    // id holds the failed lookup's ID. A layout with desc but no lottie_animation reports
    // lottie_animation's resource name, and title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
