/*
 * Wraps a layout consisting of one TextView. bind does no ID lookups; it only null-checks, casts
 * and stores the root that getRoot returns.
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

public final class VhPluOverviewHeadlineBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private VhPluOverviewHeadlineBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static VhPluOverviewHeadlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhPluOverviewHeadlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Added by hand after inflating with attach false, so bind gets the TextView itself rather
    // than the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.vh_plu_overview_headline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhPluOverviewHeadlineBinding bind(@NonNull View rootView) {
    // A null view fails immediately with the parameter name as the message instead of producing a
    // binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than TextView throws ClassCastException here, so the headline
    // layout must keep a TextView as its root.
    return new VhPluOverviewHeadlineBinding((TextView) rootView);
  }
}
