/*
 * Binds the developer options screen: a RelativeLayout root holding an included toolbar and a
 * content frame. bind finds the toolbar include by id and binds it through AppToolbarBinding, then
 * finds the frame. The result exposes a nested binding plus one view.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class ActivityTtudeveloperOptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding rather than a view; its own fields give access to the toolbars inside the
   * include.
   */
  @NonNull
  public final AppToolbarBinding appBarLayout;

  @NonNull
  public final FrameLayout contentFrg;

  private ActivityTtudeveloperOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppToolbarBinding appBarLayout, @NonNull FrameLayout contentFrg) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentFrg = contentFrg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTtudeveloperOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTtudeveloperOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred so the returned view is the inflated RelativeLayout root itself.
    View root = inflater.inflate(R.layout.activity_ttudeveloper_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTtudeveloperOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      View appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }
      // The nested bind casts the found view to Toolbar and needs an app_toolbar descendant; if
      // that is absent, its own exception propagates from here, naming app_toolbar rather than
      // app_bar_layout.
      AppToolbarBinding binding_appBarLayout = AppToolbarBinding.bind(appBarLayout);

      id = R.id.content_frg;
      FrameLayout contentFrg = rootView.findViewById(id);
      if (contentFrg == null) {
        break missingId;
      }

      return new ActivityTtudeveloperOptionsBinding((RelativeLayout) rootView,
          binding_appBarLayout, contentFrg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
