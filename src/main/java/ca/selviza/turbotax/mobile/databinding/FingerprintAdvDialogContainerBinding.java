/*
 * Binds a dialog container layout with a fingerprint icon, status and description texts, a spacer,
 * a button panel, and enable and cancel buttons. inflate builds the tree from the layout resource,
 * and bind finds all seven children by id under the LinearLayout root, returning them as typed
 * fields. The lookups run in a fixed order, and the first one that finds nothing ends bind with an
 * exception naming that id, so later views are not checked.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class FingerprintAdvDialogContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button enableButton;

  @NonNull
  public final TTUTextView fingerprintDescription;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TTUTextView fingerprintStatus;

  @NonNull
  public final Space spacer;

  /**
   * Private constructor; bind passes it the root and the seven views only after each lookup has
   * returned non-null.
   */
  private FingerprintAdvDialogContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton, @NonNull Button enableButton,
      @NonNull TTUTextView fingerprintDescription, @NonNull ImageView fingerprintIcon,
      @NonNull TTUTextView fingerprintStatus, @NonNull Space spacer) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.enableButton = enableButton;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintStatus = fingerprintStatus;
    this.spacer = spacer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintAdvDialogContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintAdvDialogContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not parent, since attaching is done afterward by hand.
    View root = inflater.inflate(R.layout.fingerprint_adv_dialog_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintAdvDialogContainerBinding bind(@NonNull View rootView) {
    // findViewById searches the whole subtree, so each field resolves wherever its view sits in
    // the layout, not only among the root's direct children.
    int id;
    missingId: {
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = rootView.findViewById(id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.enable_button;
      Button enableButton = rootView.findViewById(id);
      if (enableButton == null) {
        break missingId;
      }

      id = R.id.fingerprint_description;
      TTUTextView fingerprintDescription = rootView.findViewById(id);
      if (fingerprintDescription == null) {
        break missingId;
      }

      id = R.id.fingerprint_icon;
      ImageView fingerprintIcon = rootView.findViewById(id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      id = R.id.fingerprint_status;
      TTUTextView fingerprintStatus = rootView.findViewById(id);
      if (fingerprintStatus == null) {
        break missingId;
      }

      // The spacer is looked up last, so its id is reported only when every other view was found.
      id = R.id.spacer;
      Space spacer = rootView.findViewById(id);
      if (spacer == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new FingerprintAdvDialogContainerBinding((LinearLayout) rootView, buttonPanel,
          cancelButton, enableButton, fingerprintDescription, fingerprintIcon, fingerprintStatus,
          spacer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
