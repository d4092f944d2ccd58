/*
 * Binds a LinearLayout layout holding one TTUButton with id sign_continue, so callers can reach
 * that button as a field. inflate produces the tree, and bind checks for the button before
 * building the binding.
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
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

public final class FailoverLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TTUButton signContinue;

  /**
   * Only bind calls this, and only with a found button.
   */
  private FailoverLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TTUButton signContinue) {
    this.rootView = rootView;
    this.signContinue = signContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FailoverLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FailoverLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here with attach false lets the inflater apply the parent's layout params
    // while still returning the inflated root.
    View root = inflater.inflate(R.layout.failover_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FailoverLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sign_continue;
      TTUButton signContinue = rootView.findViewById(id);
      if (signContinue == null) {
        break missingId;
      }

      // The root has to be a LinearLayout, or this cast throws ClassCastException.
      return new FailoverLayoutBinding((LinearLayout) rootView, signContinue);
    }
    // Only sign_continue can be named here, since it is the single lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
