/*
 * Wraps the permissions_mimic_overlay layout. Its root LinearLayout also serves as the overlay
 * container, and a text view and a button are found beneath it. inflate creates the tree and
 * passes it to bind. bind resolves the two children by id and throws a NullPointerException naming
 * the first one that is absent, so callers get either every view or none.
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
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class PermissionsMimicOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object that getRoot returns; bind takes it from a cast of the root, not from
   * an id lookup.
   */
  @NonNull
  public final LinearLayout permissionOverlay;

  @NonNull
  public final TTUTextView permissionText;

  @NonNull
  public final TTUButton permisssionMimicBtn;

  private PermissionsMimicOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout permissionOverlay, @NonNull TTUTextView permissionText,
      @NonNull TTUButton permisssionMimicBtn) {
    this.rootView = rootView;
    this.permissionOverlay = permissionOverlay;
    this.permissionText = permissionText;
    this.permisssionMimicBtn = permisssionMimicBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionsMimicOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsMimicOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView means bind always receives the inflated layout root
    // itself. With attach true, LayoutInflater.inflate would return the parent instead.
    View root = inflater.inflate(R.layout.permissions_mimic_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsMimicOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a LinearLayout fails with
      // ClassCastException even when both children exist.
      LinearLayout permissionOverlay = (LinearLayout) rootView;

      id = R.id.permission_text;
      TTUTextView permissionText = rootView.findViewById(id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.permisssion_mimic_btn;
      TTUButton permisssionMimicBtn = rootView.findViewById(id);
      if (permisssionMimicBtn == null) {
        break missingId;
      }

      return new PermissionsMimicOverlayBinding((LinearLayout) rootView, permissionOverlay,
          permissionText, permisssionMimicBtn);
    }
    // Reached only through a break, so id holds the lookup that failed; getResourceName renders it
    // in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
