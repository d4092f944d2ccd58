/*
 * Gives typed access to the mydocs pointer dialog layout: title, body text and a got-it text view
 * under a ConstraintLayout root. The inflate methods build the tree from
 * R.layout.mydocs_pointer_dialog and pass its root to bind, which requires all three text views
 * before constructing the binding.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class MydocsPointerDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mydocsPointerGotIt;

  @NonNull
  public final TextView mydocsPointerText;

  @NonNull
  public final TextView mydocsPointerTitle;

  private MydocsPointerDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mydocsPointerGotIt, @NonNull TextView mydocsPointerText,
      @NonNull TextView mydocsPointerTitle) {
    this.rootView = rootView;
    this.mydocsPointerGotIt = mydocsPointerGotIt;
    this.mydocsPointerText = mydocsPointerText;
    this.mydocsPointerTitle = mydocsPointerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MydocsPointerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MydocsPointerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the dialog root; addView runs only when
    // attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.mydocs_pointer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MydocsPointerDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups follow got-it, text, title order, so with several missing the error names
      // mydocs_pointer_got_it.
      id = R.id.mydocs_pointer_got_it;
      TextView mydocsPointerGotIt = rootView.findViewById(id);
      if (mydocsPointerGotIt == null) {
        break missingId;
      }

      id = R.id.mydocs_pointer_text;
      TextView mydocsPointerText = rootView.findViewById(id);
      if (mydocsPointerText == null) {
        break missingId;
      }

      id = R.id.mydocs_pointer_title;
      TextView mydocsPointerTitle = rootView.findViewById(id);
      if (mydocsPointerTitle == null) {
        break missingId;
      }

      // All three views share the TextView type; the root is cast to ConstraintLayout only after
      // they are found.
      return new MydocsPointerDialogBinding((ConstraintLayout) rootView, mydocsPointerGotIt,
          mydocsPointerText, mydocsPointerTitle);
    }
    // The failing id's resource name becomes the exception message, reporting which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
