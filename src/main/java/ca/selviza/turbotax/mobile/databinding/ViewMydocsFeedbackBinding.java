/*
 * Binds a document feedback panel: a ConstraintLayout root with skip and submit buttons, a close
 * icon, a comment input, a title and an AppCompatRatingBar. inflate loads the layout and passes
 * its root to bind. bind looks up the six children in a fixed order and either returns a fully
 * populated binding or throws, naming the first id not found.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

public final class ViewMydocsFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TTUButton buttonSkip;

  @NonNull
  public final TTUButton buttonSubmit;

  @NonNull
  public final ImageView close;

  @NonNull
  public final EditText commentInput;

  @NonNull
  public final TextView commentTitle;

  /**
   * Looked up last, so it is reported missing only when every other child exists.
   */
  @NonNull
  public final AppCompatRatingBar rating;

  private ViewMydocsFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull TTUButton buttonSkip, @NonNull TTUButton buttonSubmit, @NonNull ImageView close,
      @NonNull EditText commentInput, @NonNull TextView commentTitle,
      @NonNull AppCompatRatingBar rating) {
    this.rootView = rootView;
    this.buttonSkip = buttonSkip;
    this.buttonSubmit = buttonSubmit;
    this.close = close;
    this.commentInput = commentInput;
    this.commentTitle = commentTitle;
    this.rating = rating;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMydocsFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMydocsFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout parameters but with attach false, so the call returns the
    // new root rather than parent. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_mydocs_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMydocsFeedbackBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // For example, if button_submit and rating are both absent, id still holds button_submit's
      // id at the break, and the message carries that resource name in package:type/entry form.
      id = ca.selviza.tto.mobile.R.id.button_skip;
      TTUButton buttonSkip = rootView.findViewById(id);
      if (buttonSkip == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.button_submit;
      TTUButton buttonSubmit = rootView.findViewById(id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.comment_input;
      EditText commentInput = rootView.findViewById(id);
      if (commentInput == null) {
        break missingId;
      }

      id = R.id.comment_title;
      TextView commentTitle = rootView.findViewById(id);
      if (commentTitle == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.rating;
      AppCompatRatingBar rating = rootView.findViewById(id);
      if (rating == null) {
        break missingId;
      }

      // Each child was already cast on assignment from findViewById, so a view of the wrong class
      // at any of these ids throws ClassCastException before this point.
      return new ViewMydocsFeedbackBinding((ConstraintLayout) rootView, buttonSkip, buttonSubmit,
          close, commentInput, commentTitle, rating);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
