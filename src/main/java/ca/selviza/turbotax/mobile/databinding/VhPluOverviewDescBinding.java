/*
 * Binds a layout whose root is itself a TextView and has no children to look up. bind null-checks
 * and casts that root, and getRoot hands back the text view directly.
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

public final class VhPluOverviewDescBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private VhPluOverviewDescBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static VhPluOverviewDescBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhPluOverviewDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached by hand after inflating with attach false, so the view passed to bind is the
    // TextView root; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.vh_plu_overview_desc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhPluOverviewDescBinding bind(@NonNull View rootView) {
    // Rejects a null argument despite the annotation, using the parameter name as the exception
    // message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only type check: a root that is not a TextView throws ClassCastException
    // here, after the null check above.
    return new VhPluOverviewDescBinding((TextView) rootView);
  }
}
