/*
 * Binds the settings_show layout: a RelativeLayout root with a progress bar and a web view beneath
 * it. inflate builds the tree from the layout and hands it to bind. bind looks up both views by id
 * and throws a NullPointerException naming the first one missing, so a returned binding holds a
 * non-null reference in each field.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class SettingsShowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBarSettings;

  @NonNull
  public final WebView webview;

  private SettingsShowBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBarSettings, @NonNull WebView webview) {
    this.rootView = rootView;
    this.progressBarSettings = progressBarSettings;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsShowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when a parent is given, so bind works on the layout's own root;
    // addView below then needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsShowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The progress bar is searched first, so when both views are missing only
      // progress_bar_settings appears in the message.
      id = R.id.progress_bar_settings;
      ProgressBar progressBarSettings = rootView.findViewById(id);
      if (progressBarSettings == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed, so a root that is not a
      // RelativeLayout surfaces as ClassCastException at this point.
      return new SettingsShowBinding((RelativeLayout) rootView, progressBarSettings, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
