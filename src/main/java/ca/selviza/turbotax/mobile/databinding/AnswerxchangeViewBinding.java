/*
 * Binds a layout that shows a WebView, an included toolbar and a progress bar. inflate builds the
 * tree, and bind looks up the web view, the toolbar include and the progress bar in that order.
 * The include becomes an AppToolbarBinding before the last lookup, so a fault in the nested
 * toolbar surfaces before a missing progress bar would.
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

public final class AnswerxchangeViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView answerxchange;

  /**
   * Holds the nested toolbar binding built from the included view, not the view itself.
   */
  @NonNull
  public final AppToolbarBinding appBarLayout;

  @NonNull
  public final ProgressBar progressBarAnswerxchange;

  private AnswerxchangeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull WebView answerxchange, @NonNull AppToolbarBinding appBarLayout,
      @NonNull ProgressBar progressBarAnswerxchange) {
    this.rootView = rootView;
    this.answerxchange = answerxchange;
    this.appBarLayout = appBarLayout;
    this.progressBarAnswerxchange = progressBarAnswerxchange;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnswerxchangeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnswerxchangeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.answerxchange_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnswerxchangeViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first null found decides which id appears in the exception.
    missingId: {
      id = R.id.answerxchange;
      WebView answerxchange = rootView.findViewById(id);
      if (answerxchange == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      View appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }
      // Throws on its own if the included view lacks app_toolbar or is not a Toolbar, so the outer
      // error path is not reached in that case.
      AppToolbarBinding binding_appBarLayout = AppToolbarBinding.bind(appBarLayout);

      id = R.id.progress_bar_answerxchange;
      ProgressBar progressBarAnswerxchange = rootView.findViewById(id);
      if (progressBarAnswerxchange == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new AnswerxchangeViewBinding((RelativeLayout) rootView, answerxchange,
          binding_appBarLayout, progressBarAnswerxchange);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
