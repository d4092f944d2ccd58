/*
 * Binds an inflated loading layout whose root is a RelativeLayout and keeps typed references to
 * its two text views and its loading indicator. Callers either call inflate, which inflates the
 * layout and then calls bind, or pass an existing view straight to bind. bind looks up each child
 * by ID once and builds an immutable holder, so later code reads fields instead of searching the
 * view tree.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

import com.intuit.uicomponents.IDSLoadingIndicatorShort;

@SuppressWarnings("FieldCanBeLocal")
public final class TtuLoadingScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TTUTextView creatingSecureDescription;

  @NonNull
  public final TTUTextView creatingSecureTitle;

  @NonNull
  public final IDSLoadingIndicatorShort progressBar1;

  private TtuLoadingScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull TTUTextView creatingSecureDescription, @NonNull TTUTextView creatingSecureTitle,
      @NonNull IDSLoadingIndicatorShort progressBar1) {
    this.rootView = rootView;
    this.creatingSecureDescription = creatingSecureDescription;
    this.creatingSecureTitle = creatingSecureTitle;
    this.progressBar1 = progressBar1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TtuLoadingScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to take layout parameters from, so the root's
    // own layout attributes are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtuLoadingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, while
    // a non-null parent still supplies layout parameters. The view is then attached by hand, so
    // attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.ttu_loading_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtuLoadingScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID before searching, and the first null result breaks out with id
    // still holding that ID. The error path below therefore names exactly the view that was not
    // found.
    missingId: {
      id = R.id.creatingSecureDescription;
      TTUTextView creatingSecureDescription = rootView.findViewById(id);
      if (creatingSecureDescription == null) {
        break missingId;
      }

      id = R.id.creatingSecureTitle;
      TTUTextView creatingSecureTitle = rootView.findViewById(id);
      if (creatingSecureTitle == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      IDSLoadingIndicatorShort progressBar1 = rootView.findViewById(id);
      if (progressBar1 == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a layout whose root is not a
      // RelativeLayout fails here with a ClassCastException rather than with the missing-view
      // error.
      return new TtuLoadingScreenBinding((RelativeLayout) rootView, creatingSecureDescription,
          creatingSecureTitle, progressBar1);
    }
    // getResourceName turns the integer ID into its package:type/entry name, so a layout without
    // creatingSecureTitle reports that ID's full name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
