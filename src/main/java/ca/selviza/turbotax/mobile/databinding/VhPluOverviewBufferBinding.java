/*
 * Binds a layout made of a single root view with no children to look up, so the binding only
 * exposes that root. inflate creates the layout and calls bind, which wraps whatever view it is
 * given.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class VhPluOverviewBufferBinding implements ViewBinding {
  /**
   * Typed as plain View, so any root type is accepted and no cast can fail in bind.
   */
  @NonNull
  private final View rootView;

  private VhPluOverviewBufferBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VhPluOverviewBufferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhPluOverviewBufferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vh_plu_overview_buffer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhPluOverviewBufferBinding bind(@NonNull View rootView) {
    // With no ID lookups to fail, this null check is the only validation. A null root throws
    // immediately with the parameter name as its message, instead of creating a binding whose
    // getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new VhPluOverviewBufferBinding(rootView);
  }
}
