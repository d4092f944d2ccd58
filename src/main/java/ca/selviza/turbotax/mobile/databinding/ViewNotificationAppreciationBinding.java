/*
 * Binds an appreciation notice panel: a ConstraintLayout root holding a body text, a next button,
 * a close icon, a thumbs-up image, a title and a plain View at title_bg. Calls go from inflate to
 * bind. bind resolves the six children in declaration order and builds the binding only if each
 * lookup succeeds; otherwise it throws with the name of the first missing id.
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
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

public final class ViewNotificationAppreciationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final TTUButton buttonNext;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView thumbsUpIcon;

  @NonNull
  public final TextView title;

  /**
   * Typed as plain View, so any widget class at title_bg satisfies the lookup.
   */
  @NonNull
  public final View titleBg;

  private ViewNotificationAppreciationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView body, @NonNull TTUButton buttonNext, @NonNull ImageView close,
      @NonNull ImageView thumbsUpIcon, @NonNull TextView title, @NonNull View titleBg) {
    this.rootView = rootView;
    this.body = body;
    this.buttonNext = buttonNext;
    this.close = close;
    this.thumbsUpIcon = thumbsUpIcon;
    this.title = title;
    this.titleBg = titleBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationAppreciationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationAppreciationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; with attach false inflate returns the new root,
    // which bind needs. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_notification_appreciation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationAppreciationBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // body is checked first, so a layout missing both body and title reports body.
      id = R.id.body;
      TextView body = rootView.findViewById(id);
      if (body == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.button_next;
      TTUButton buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.thumbs_up_icon;
      ImageView thumbsUpIcon = rootView.findViewById(id);
      if (thumbsUpIcon == null) {
        break missingId;
      }

      id = coil.gif.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_bg;
      View titleBg = rootView.findViewById(id);
      if (titleBg == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views; the cast on rootView is the last way
      // this method can fail, with ClassCastException for a root that is not a ConstraintLayout.
      return new ViewNotificationAppreciationBinding((ConstraintLayout) rootView, body, buttonNext,
          close, thumbsUpIcon, title, titleBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
