/*
 * Binds the app settings screen: a RelativeLayout root with an included toolbar, a content frame
 * and a ListView of settings. inflate produces the view tree, and bind resolves the three parts by
 * id, binding the toolbar include through AppToolbarBinding. It keeps the parts together with the
 * root, and any part not found ends bind with an exception naming the missing id.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class AppSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppToolbarBinding appBarLayout;

  @NonNull
  public final FrameLayout appSignInSettingsContentView;

  @NonNull
  public final ListView settingsList;

  /**
   * Called only from bind, so appBarLayout is a fully bound toolbar and the two views are
   * non-null.
   */
  private AppSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppToolbarBinding appBarLayout,
      @NonNull FrameLayout appSignInSettingsContentView, @NonNull ListView settingsList) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appSignInSettingsContentView = appSignInSettingsContentView;
    this.settingsList = settingsList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      View appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }
      // The include is bound before the remaining lookups; if it is incomplete, its exception is
      // raised and the frame and list are never searched.
      AppToolbarBinding binding_appBarLayout = AppToolbarBinding.bind(appBarLayout);

      id = R.id.app_sign_in_settings_content_view;
      FrameLayout appSignInSettingsContentView = rootView.findViewById(id);
      if (appSignInSettingsContentView == null) {
        break missingId;
      }

      id = R.id.settings_list;
      ListView settingsList = rootView.findViewById(id);
      if (settingsList == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout, this cast throws ClassCastException.
      return new AppSettingsBinding((RelativeLayout) rootView, binding_appBarLayout,
          appSignInSettingsContentView, settingsList);
    }
    // id still holds the value set just before the failed lookup, for example settings_list when
    // only the list is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
