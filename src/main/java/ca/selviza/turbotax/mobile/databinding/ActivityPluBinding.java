/*
 * Binds a layout holding a content placeholder frame and a spinner. inflate turns the layout
 * resource into a view tree and passes its root to bind, which finds both children by id and
 * returns them wrapped with the root. A missing child stops bind with an exception that names its
 * resource id.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class ActivityPluBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentPlaceholder;

  @NonNull
  public final ProgressBar spinner;

  /**
   * Reached only from bind, once both children were found.
   */
  private ActivityPluBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentPlaceholder, @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.contentPlaceholder = contentPlaceholder;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPluBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPluBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can give the root the parent's layout params; the
    // false flag keeps the returned view the inflated root.
    View root = inflater.inflate(R.layout.activity_plu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPluBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ca.selviza.tto.mobile.R.id.content_placeholder;
      FrameLayout contentPlaceholder = rootView.findViewById(id);
      if (contentPlaceholder == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.spinner;
      ProgressBar spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      return new ActivityPluBinding((ConstraintLayout) rootView, contentPlaceholder, spinner);
    }
    // Resolves the id number to its resource name, in package:type/entry form such as
    // package:id/spinner when the spinner is absent, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
