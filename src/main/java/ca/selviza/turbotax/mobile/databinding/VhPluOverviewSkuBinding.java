/*
 * Binds a product-tier row layout to typed view references. inflate loads the layout and hands its
 * root to bind. bind looks up five child views by id and keeps them in public final fields next to
 * the ConstraintLayout root. Callers can inflate fresh or call bind on a view that is already
 * inflated; both paths end in bind, so a layout missing any expected child fails the same way.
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

public final class VhPluOverviewSkuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View colorBar;

  @NonNull
  public final TextView labelPerReturn;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceStrikeThrough;

  @NonNull
  public final TextView skuTitle;

  private VhPluOverviewSkuBinding(@NonNull ConstraintLayout rootView, @NonNull View colorBar,
      @NonNull TextView labelPerReturn, @NonNull TextView price,
      @NonNull TextView priceStrikeThrough, @NonNull TextView skuTitle) {
    this.rootView = rootView;
    this.colorBar = colorBar;
    this.labelPerReturn = labelPerReturn;
    this.price = price;
    this.priceStrikeThrough = priceStrikeThrough;
    this.skuTitle = skuTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhPluOverviewSkuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhPluOverviewSkuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams from it, while attach false makes
    // inflate return the new view itself rather than parent, which bind needs as its root. When
    // attachToParent is true, parent must not be null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.vh_plu_overview_sku, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhPluOverviewSkuBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in a fixed order and id is overwritten before each one, so if both price and
      // skuTitle are absent only price is reported.
      id = ca.selviza.tto.mobile.R.id.color_bar;
      View colorBar = rootView.findViewById(id);
      if (colorBar == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.label_per_return;
      TextView labelPerReturn = rootView.findViewById(id);
      if (labelPerReturn == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.price_strike_through;
      TextView priceStrikeThrough = rootView.findViewById(id);
      if (priceStrikeThrough == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.sku_title;
      TextView skuTitle = rootView.findViewById(id);
      if (skuTitle == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; any other root type throws
      // ClassCastException even after all five children were found.
      return new VhPluOverviewSkuBinding((ConstraintLayout) rootView, colorBar, labelPerReturn,
          price, priceStrikeThrough, skuTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
