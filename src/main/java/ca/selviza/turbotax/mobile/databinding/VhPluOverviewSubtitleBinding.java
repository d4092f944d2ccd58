/*
 * Wraps a layout whose root is a single TextView, so the binding holds no child fields and getRoot
 * returns that view; both inflate overloads end in bind.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class VhPluOverviewSubtitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private VhPluOverviewSubtitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static VhPluOverviewSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhPluOverviewSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vh_plu_overview_subtitle, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhPluOverviewSubtitleBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would be stored in the
    // binding instead of being rejected here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView throws ClassCastException here.
    return new VhPluOverviewSubtitleBinding((TextView) rootView);
  }
}
