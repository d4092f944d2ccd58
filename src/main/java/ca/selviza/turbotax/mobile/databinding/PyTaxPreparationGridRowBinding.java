/*
 * Binds the py_tax_preparation_grid_row layout, which exposes no child views, only its
 * LinearLayout root. inflate creates the row. bind checks the root for null, casts it and wraps
 * it, with no id lookups.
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

public final class PyTaxPreparationGridRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PyTaxPreparationGridRowBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PyTaxPreparationGridRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PyTaxPreparationGridRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.py_tax_preparation_grid_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PyTaxPreparationGridRowBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored silently.
    // The check throws instead, with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any view type other than LinearLayout fails here with ClassCastException.
    return new PyTaxPreparationGridRowBinding((LinearLayout) rootView);
  }
}
