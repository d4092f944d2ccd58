/*
 * Binds a popup layout whose FrameLayout root holds one message TextView. inflate defers to bind,
 * which finds the message by id or throws an error naming that id.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class ViewAnchorPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * Points at the same FrameLayout as rootView, so this field and getRoot() return one object.
   */
  @NonNull
  public final FrameLayout root;

  private ViewAnchorPopupBinding(@NonNull FrameLayout rootView, @NonNull TextView message,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.message = message;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAnchorPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAnchorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_anchor_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAnchorPopupBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // The id constant comes from another package's R class; findViewById searches the root and
      // its descendants for that integer value.
      id = com.airbnb.lottie.R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // root needs no lookup because it is the inflated view itself, so only a missing message can
      // lead to the error below.
      FrameLayout root = (FrameLayout) rootView;

      return new ViewAnchorPopupBinding((FrameLayout) rootView, message, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
