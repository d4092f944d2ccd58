/*
 * Wraps a layout whose whole content is one TTUTextView used as the root, with no child lookups.
 * inflate delegates to bind, which only null-checks and casts the view.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class ViewInputErrorBinding implements ViewBinding {
  @NonNull
  private final TTUTextView rootView;

  private ViewInputErrorBinding(@NonNull TTUTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TTUTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInputErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInputErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_input_error, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInputErrorBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so this check keeps a null root out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException.
    return new ViewInputErrorBinding((TTUTextView) rootView);
  }
}
