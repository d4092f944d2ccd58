/*
 * Wraps the life event row layout with a binding that holds only its LinearLayout root; no child
 * views are looked up.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class LifeEventRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LifeEventRowBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeEventRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeEventRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the row root itself; a true attachToParent needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.life_event_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeEventRowBinding bind(@NonNull View rootView) {
    // With no child lookups, the only checks are this null test, which throws NullPointerException
    // with the message rootView, and the LinearLayout cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LifeEventRowBinding((LinearLayout) rootView);
  }
}
