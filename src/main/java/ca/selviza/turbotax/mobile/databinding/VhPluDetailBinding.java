/*
 * Binds a product detail card, a ConstraintLayout root with three checkmark images, a color bar
 * view, two divider views, several price and feature texts, a title, a description, and a start
 * button view with two label texts. bind checks seventeen children in a fixed order, mixing IDs
 * from this module's R with IDs from another R class. It either returns a holder with every field
 * set or throws naming the first ID it could not find. No partial binding is ever returned, so
 * once bind returns every field can be used without a null check.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

@SuppressWarnings("FieldCanBeLocal")
public final class VhPluDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkmark1;

  @NonNull
  public final ImageView checkmark2;

  @NonNull
  public final ImageView checkmark3;

  @NonNull
  public final View colorBar;

  @NonNull
  public final View dividerPriceBottom;

  @NonNull
  public final View dividerPriceTop;

  @NonNull
  public final TextView labelPerReturn;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceStrikeThrough;

  @NonNull
  public final TextView skuDesc;

  @NonNull
  public final TextView skuFeature1;

  @NonNull
  public final TextView skuFeature2;

  @NonNull
  public final TextView skuFeature3;

  @NonNull
  public final TextView skuTitle;

  /**
   * Typed as a plain View, so its labels are set through startButtonDesc and startButtonTitle
   * rather than through a Button text API.
   */
  @NonNull
  public final View startButton;

  @NonNull
  public final TextView startButtonDesc;

  @NonNull
  public final TextView startButtonTitle;

  /**
   * Receives the views in the same order bind looks them up and does no checks of its own, so the
   * non-null guarantee rests entirely on bind.
   */
  private VhPluDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView checkmark1,
      @NonNull ImageView checkmark2, @NonNull ImageView checkmark3, @NonNull View colorBar,
      @NonNull View dividerPriceBottom, @NonNull View dividerPriceTop,
      @NonNull TextView labelPerReturn, @NonNull TextView price,
      @NonNull TextView priceStrikeThrough, @NonNull TextView skuDesc,
      @NonNull TextView skuFeature1, @NonNull TextView skuFeature2, @NonNull TextView skuFeature3,
      @NonNull TextView skuTitle, @NonNull View startButton, @NonNull TextView startButtonDesc,
      @NonNull TextView startButtonTitle) {
    this.rootView = rootView;
    this.checkmark1 = checkmark1;
    this.checkmark2 = checkmark2;
    this.checkmark3 = checkmark3;
    this.colorBar = colorBar;
    this.dividerPriceBottom = dividerPriceBottom;
    this.dividerPriceTop = dividerPriceTop;
    this.labelPerReturn = labelPerReturn;
    this.price = price;
    this.priceStrikeThrough = priceStrikeThrough;
    this.skuDesc = skuDesc;
    this.skuFeature1 = skuFeature1;
    this.skuFeature2 = skuFeature2;
    this.skuFeature3 = skuFeature3;
    this.skuTitle = skuTitle;
    this.startButton = startButton;
    this.startButtonDesc = startButtonDesc;
    this.startButtonTitle = startButtonTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhPluDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhPluDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and then added by hand, so bind receives the card's own root;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.vh_plu_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhPluDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The first three lookups use this module's R, so a layout without checkmark_1 fails here
      // before any other ID is tried.
      id = R.id.checkmark_1;
      ImageView checkmark1 = rootView.findViewById(id);
      if (checkmark1 == null) {
        break missingId;
      }

      id = R.id.checkmark_2;
      ImageView checkmark2 = rootView.findViewById(id);
      if (checkmark2 == null) {
        break missingId;
      }

      id = R.id.checkmark_3;
      ImageView checkmark3 = rootView.findViewById(id);
      if (checkmark3 == null) {
        break missingId;
      }

      // From here most IDs come from the ca.selviza.tto.mobile R class while the checkmarks and
      // dividers use this module's R, so both must resolve to the IDs in the layout.
      id = ca.selviza.tto.mobile.R.id.color_bar;
      View colorBar = rootView.findViewById(id);
      if (colorBar == null) {
        break missingId;
      }

      id = R.id.divider_price_bottom;
      View dividerPriceBottom = rootView.findViewById(id);
      if (dividerPriceBottom == null) {
        break missingId;
      }

      id = R.id.divider_price_top;
      View dividerPriceTop = rootView.findViewById(id);
      if (dividerPriceTop == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.label_per_return;
      TextView labelPerReturn = rootView.findViewById(id);
      if (labelPerReturn == null) {
        break missingId;
      }

      // price and price_strike_through are separate required lookups, so a layout that keeps only
      // one of them fails with the other's name.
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

      id = ca.selviza.tto.mobile.R.id.sku_desc;
      TextView skuDesc = rootView.findViewById(id);
      if (skuDesc == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.sku_feature_1;
      TextView skuFeature1 = rootView.findViewById(id);
      if (skuFeature1 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.sku_feature_2;
      TextView skuFeature2 = rootView.findViewById(id);
      if (skuFeature2 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.sku_feature_3;
      TextView skuFeature3 = rootView.findViewById(id);
      if (skuFeature3 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.sku_title;
      TextView skuTitle = rootView.findViewById(id);
      if (skuTitle == null) {
        break missingId;
      }

      // findViewById's result is cast to the declared type at the assignment. A plain View here
      // accepts any widget under start_button, whereas the TextView lookups throw
      // ClassCastException if the layout puts a different widget type under their IDs.
      id = ca.selviza.tto.mobile.R.id.start_button;
      View startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.start_button_desc;
      TextView startButtonDesc = rootView.findViewById(id);
      if (startButtonDesc == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.start_button_title;
      TextView startButtonTitle = rootView.findViewById(id);
      if (startButtonTitle == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups pass. The root is cast last, so a root that is
      // not a ConstraintLayout fails with ClassCastException instead of a missing-ID message.
      return new VhPluDetailBinding((ConstraintLayout) rootView, checkmark1, checkmark2, checkmark3,
          colorBar, dividerPriceBottom, dividerPriceTop, labelPerReturn, price, priceStrikeThrough,
          skuDesc, skuFeature1, skuFeature2, skuFeature3, skuTitle, startButton, startButtonDesc,
          startButtonTitle);
    }
    // id holds the ID of the lookup that failed. A layout missing sku_feature_2 but having every
    // view checked before it reports sku_feature_2, and the views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
