/*
 * Binds one cell of the py_tax_preparation_grid_item layout: a RelativeLayout root, also exposed
 * as item, plus an icon and a title found under it by id. inflate creates the view from the app's
 * layout resource and calls bind. bind either returns references to all three views or throws a
 * NullPointerException naming the first id it could not find.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class PyTaxPreparationGridItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * An alias of the root view, so item and getRoot refer to the same object.
   */
  @NonNull
  public final RelativeLayout item;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TTUTextView itemTitle;

  private PyTaxPreparationGridItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout item, @NonNull ImageView itemIcon, @NonNull TTUTextView itemTitle) {
    this.rootView = rootView;
    this.item = item;
    this.itemIcon = itemIcon;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PyTaxPreparationGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PyTaxPreparationGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps a single return path: bind always gets this layout's root
    // rather than the parent that an attached inflate would return. A null parent combined with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.py_tax_preparation_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PyTaxPreparationGridItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      RelativeLayout item = (RelativeLayout) rootView;

      // These ids come from the ca.selviza.tto.mobile R class, not the app's own R; the layout must
      // define them under that package.
      id = ca.selviza.tto.mobile.R.id.item_icon;
      ImageView itemIcon = rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.item_title;
      TTUTextView itemTitle = rootView.findViewById(id);
      if (itemTitle == null) {
        break missingId;
      }

      return new PyTaxPreparationGridItemBinding((RelativeLayout) rootView, item, itemIcon,
          itemTitle);
    }
    // If item_icon is present but item_title is missing, id holds item_title and the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
