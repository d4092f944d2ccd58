/*
 * Binds a layout whose root is itself a Toolbar containing a second Toolbar with id app_toolbar.
 * bind treats the given view as the outer toolbar and searches it for the inner one. Other
 * bindings call bind on an included view to reach both toolbars.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class AppToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * Refers to the same object as rootView, because bind uses the root view for both.
   */
  @NonNull
  public final Toolbar appBarLayout;

  @NonNull
  public final Toolbar appToolbar;

  private AppToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar appBarLayout,
      @NonNull Toolbar appToolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appToolbar = appToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppToolbarBinding bind(@NonNull View rootView) {
    // Casts the root directly instead of looking it up, so a root that is not a Toolbar throws
    // ClassCastException.
    Toolbar appBarLayout = (Toolbar) rootView;

    Toolbar appToolbar = rootView.findViewById(R.id.app_toolbar);
    // With only one lookup, the id is used directly instead of a labeled block.
    if (appToolbar == null) {
      String missingId = rootView.getResources().getResourceName(R.id.app_toolbar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AppToolbarBinding((Toolbar) rootView, appBarLayout, appToolbar);
  }
}
