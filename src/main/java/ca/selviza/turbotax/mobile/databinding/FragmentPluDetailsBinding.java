/*
 * Gives typed access to the views of the PLU details layout. Either inflate method builds the tree
 * from R.layout.fragment_plu_details and passes its root to bind. bind looks up each required
 * child by id, wraps the headline child in its own VhPluOverviewHeadlineBinding, and constructs
 * the binding only once every lookup has succeeded. All fields are final and assigned once in the
 * private constructor, so an instance stays tied to the one view tree it was bound to.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class FragmentPluDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bg;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final VhPluOverviewHeadlineBinding headline;

  @NonNull
  public final RecyclerView pluDetailsList;

  @NonNull
  public final ConstraintLayout rootDetail;

  private FragmentPluDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull View bg,
      @NonNull ImageView buttonBack, @NonNull VhPluOverviewHeadlineBinding headline,
      @NonNull RecyclerView pluDetailsList, @NonNull ConstraintLayout rootDetail) {
    this.rootView = rootView;
    this.bg = bg;
    this.buttonBack = buttonBack;
    this.headline = headline;
    this.pluDetailsList = pluDetailsList;
    this.rootDetail = rootDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPluDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPluDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new layout root rather than the parent, while the
    // parent still supplies layout params; when attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_plu_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPluDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ca.selviza.tto.mobile.R.id.bg;
      View bg = rootView.findViewById(id);
      if (bg == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.button_back;
      ImageView buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.headline;
      View headline = rootView.findViewById(id);
      if (headline == null) {
        break missingId;
      }
      VhPluOverviewHeadlineBinding binding_headline = VhPluOverviewHeadlineBinding.bind(headline);

      id = ca.selviza.tto.mobile.R.id.plu_details_list;
      RecyclerView pluDetailsList = rootView.findViewById(id);
      if (pluDetailsList == null) {
        break missingId;
      }

      // rootDetail is the root cast to ConstraintLayout, the same object as rootView; a root of
      // another type fails here with ClassCastException instead of the missing-view error.
      ConstraintLayout rootDetail = (ConstraintLayout) rootView;

      return new FragmentPluDetailsBinding((ConstraintLayout) rootView, bg, buttonBack,
          binding_headline, pluDetailsList, rootDetail);
    }
    // id still holds the lookup that failed, so the message names that view by its
    // package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
