/*
 * Binds the tax_year layout: a RelativeLayout root with a check image and a year label. inflate
 * creates the tree and passes it to bind. bind finds both children by id and throws a
 * NullPointerException naming the first missing one; otherwise it returns a binding with every
 * field set.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class TaxYearBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkBall;

  @NonNull
  public final TextView taxYearLabel;

  private TaxYearBinding(@NonNull RelativeLayout rootView, @NonNull ImageView checkBall,
      @NonNull TextView taxYearLabel) {
    this.rootView = rootView;
    this.checkBall = checkBall;
    this.taxYearLabel = taxYearLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaxYearBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so the root's layout_
    // attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaxYearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so that bind receives the layout root rather than the parent; attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.tax_year, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaxYearBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.check_ball;
      ImageView checkBall = rootView.findViewById(id);
      if (checkBall == null) {
        break missingId;
      }

      id = R.id.tax_year_label;
      TextView taxYearLabel = rootView.findViewById(id);
      if (taxYearLabel == null) {
        break missingId;
      }

      return new TaxYearBinding((RelativeLayout) rootView, checkBall, taxYearLabel);
    }
    // If check_ball is missing, the message names it even when tax_year_label is also absent,
    // because the search stops at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
