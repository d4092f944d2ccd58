/*
 * Gives typed access to the views of the PLU overview layout: a back button and a RecyclerView
 * under a LinearLayout root. The inflate methods build the tree from
 * R.layout.fragment_plu_overview and pass its root to bind, which finds both children by id and
 * creates the binding only when both are present.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class FragmentPluOverviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final RecyclerView pluOverviewList;

  @NonNull
  public final LinearLayout rootOverview;

  private FragmentPluOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonBack, @NonNull RecyclerView pluOverviewList,
      @NonNull LinearLayout rootOverview) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.pluOverviewList = pluOverviewList;
    this.rootOverview = rootOverview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPluOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPluOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns the new root; attaching, if asked, is done by
    // hand afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_plu_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPluOverviewBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // The back button is checked first, so if both children are missing the error names
      // button_back.
      id = ca.selviza.tto.mobile.R.id.button_back;
      ImageView buttonBack = rootView.findViewById(id);
      if (buttonBack == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.plu_overview_list;
      RecyclerView pluOverviewList = rootView.findViewById(id);
      if (pluOverviewList == null) {
        break missingId;
      }

      LinearLayout rootOverview = (LinearLayout) rootView;

      return new FragmentPluOverviewBinding((LinearLayout) rootView, buttonBack, pluOverviewList,
          rootOverview);
    }
    // Reached only through a break, with id set to the view that was not found; the resource name
    // of that id forms the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
