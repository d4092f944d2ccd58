/*
 * Binds the py_tax_preparation_layout screen: a LinearLayout root holding a scroll view, a grid
 * container, a continue button with its container and a welcome text view. inflate creates the
 * tree and passes it to bind. bind searches for six views in a fixed order and stops at the first
 * absent one, throwing a NullPointerException that names it. Callers therefore receive either a
 * binding with every field set or an exception, never a binding with null fields.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class PyTaxPreparationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public fields are final and set once in the constructor, so a binding keeps the references
   * it found even if views are later added to or removed from the tree.
   */
  @NonNull
  public final TTUButton buttonNext;

  @NonNull
  public final LinearLayout continueBtnContainer;

  @NonNull
  public final LinearLayout pyTaxPreparationGrid;

  /**
   * Found by id rather than taken from the root. findViewById also tests the view it is called on,
   * so this field can be the root itself if the root carries this id.
   */
  @NonNull
  public final LinearLayout pyTaxPreparationLayout;

  @NonNull
  public final ScrollView pyYearTaxScrollView;

  @NonNull
  public final TTUTextView welcomeLastYearTax;

  private PyTaxPreparationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TTUButton buttonNext, @NonNull LinearLayout continueBtnContainer,
      @NonNull LinearLayout pyTaxPreparationGrid, @NonNull LinearLayout pyTaxPreparationLayout,
      @NonNull ScrollView pyYearTaxScrollView, @NonNull TTUTextView welcomeLastYearTax) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.continueBtnContainer = continueBtnContainer;
    this.pyTaxPreparationGrid = pyTaxPreparationGrid;
    this.pyTaxPreparationLayout = pyTaxPreparationLayout;
    this.pyYearTaxScrollView = pyYearTaxScrollView;
    this.welcomeLastYearTax = welcomeLastYearTax;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PyTaxPreparationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PyTaxPreparationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind sees the layout root, then added by hand. A null parent
    // requires attachToParent to be false.
    View root = inflater.inflate(R.layout.py_tax_preparation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PyTaxPreparationLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Five of these ids come from the ca.selviza.tto.mobile R class and welcome_last_year_tax
      // from the app's R; both must resolve in this layout.
      id = ca.selviza.tto.mobile.R.id.button_next;
      TTUButton buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.continue_btn_container;
      LinearLayout continueBtnContainer = rootView.findViewById(id);
      if (continueBtnContainer == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.py_tax_preparation_grid;
      LinearLayout pyTaxPreparationGrid = rootView.findViewById(id);
      if (pyTaxPreparationGrid == null) {
        break missingId;
      }

      // Searched after the grid. When both the grid and this layout are missing, the message names
      // py_tax_preparation_grid.
      id = ca.selviza.tto.mobile.R.id.py_tax_preparation_layout;
      LinearLayout pyTaxPreparationLayout = rootView.findViewById(id);
      if (pyTaxPreparationLayout == null) {
        break missingId;
      }

      // The cast is implicit in the generic findViewById. A view with this id that is not a
      // ScrollView throws ClassCastException here instead of reaching the null check.
      id = ca.selviza.tto.mobile.R.id.py_year_tax_scroll_view;
      ScrollView pyYearTaxScrollView = rootView.findViewById(id);
      if (pyYearTaxScrollView == null) {
        break missingId;
      }

      // This is the last lookup, so it is reported only when the five views above were all found.
      id = R.id.welcome_last_year_tax;
      TTUTextView welcomeLastYearTax = rootView.findViewById(id);
      if (welcomeLastYearTax == null) {
        break missingId;
      }

      return new PyTaxPreparationLayoutBinding((LinearLayout) rootView, buttonNext,
          continueBtnContainer, pyTaxPreparationGrid, pyTaxPreparationLayout, pyYearTaxScrollView,
          welcomeLastYearTax);
    }
    // id still holds the lookup that broke out of the block, whichever of the two R classes it
    // came from.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
