/*
 * Gives typed access to the thirteen child views of the turbi layout, among them a Lottie
 * animation view, a TTUSeekBar with two text labels, three guideline fields, two image views and
 * several text views under a ConstraintLayout root. The inflate methods build the tree from
 * R.layout.fragment_turbi and hand the root to bind. bind looks up each child by id in the
 * constructor's parameter order and builds the binding only when all thirteen are found. The first
 * missing view stops the lookups and raises a NullPointerException naming it, so later ids are not
 * checked.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUSeekBar;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

import com.airbnb.lottie.LottieAnimationView;

public final class FragmentTurbiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TTUButton buttonNext;

  @NonNull
  public final Guideline guideTurbiSeekbarTop;

  @NonNull
  public final View guidelineTurbiSeekbarEnd;

  @NonNull
  public final View guidelineTurbiSeekbarStart;

  @NonNull
  public final ImageView invisibleThumbEnd;

  @NonNull
  public final ImageView invisibleThumbStart;

  @NonNull
  public final TTUTextView title;

  @NonNull
  public final LottieAnimationView turbi;

  @NonNull
  public final TTUTextView turbiEmotionDesc;

  @NonNull
  public final TTUTextView turbiEmotionDescPlaceholder;

  @NonNull
  public final TTUSeekBar turbiSeekbar;

  @NonNull
  public final TTUTextView turbiSeekbarTextHigh;

  @NonNull
  public final TTUTextView turbiSeekbarTextLow;

  /**
   * Takes every view already resolved; only bind calls it, so no instance exists with a missing
   * child.
   */
  private FragmentTurbiBinding(@NonNull ConstraintLayout rootView,
      @NonNull TTUButton buttonNext, @NonNull Guideline guideTurbiSeekbarTop,
      @NonNull View guidelineTurbiSeekbarEnd, @NonNull View guidelineTurbiSeekbarStart,
      @NonNull ImageView invisibleThumbEnd, @NonNull ImageView invisibleThumbStart,
      @NonNull TTUTextView title, @NonNull LottieAnimationView turbi,
      @NonNull TTUTextView turbiEmotionDesc, @NonNull TTUTextView turbiEmotionDescPlaceholder,
      @NonNull TTUSeekBar turbiSeekbar, @NonNull TTUTextView turbiSeekbarTextHigh,
      @NonNull TTUTextView turbiSeekbarTextLow) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.guideTurbiSeekbarTop = guideTurbiSeekbarTop;
    this.guidelineTurbiSeekbarEnd = guidelineTurbiSeekbarEnd;
    this.guidelineTurbiSeekbarStart = guidelineTurbiSeekbarStart;
    this.invisibleThumbEnd = invisibleThumbEnd;
    this.invisibleThumbStart = invisibleThumbStart;
    this.title = title;
    this.turbi = turbi;
    this.turbiEmotionDesc = turbiEmotionDesc;
    this.turbiEmotionDescPlaceholder = turbiEmotionDescPlaceholder;
    this.turbiSeekbar = turbiSeekbar;
    this.turbiSeekbarTextHigh = turbiSeekbarTextHigh;
    this.turbiSeekbarTextLow = turbiSeekbarTextLow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTurbiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTurbiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root for bind; a true attachToParent then adds it to
    // parent by hand, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_turbi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTurbiBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ca.selviza.tto.mobile.R.id.button_next;
      TTUButton buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      // The ids here come from more than one generated R class; findViewById compares only the int
      // value, so a lookup succeeds whenever the constant matches the id in the inflated layout.
      id = R.id.guide_turbi_seekbar_top;
      Guideline guideTurbiSeekbarTop = rootView.findViewById(id);
      if (guideTurbiSeekbarTop == null) {
        break missingId;
      }

      id = R.id.guideline_turbi_seekbar_end;
      View guidelineTurbiSeekbarEnd = rootView.findViewById(id);
      if (guidelineTurbiSeekbarEnd == null) {
        break missingId;
      }

      id = R.id.guideline_turbi_seekbar_start;
      View guidelineTurbiSeekbarStart = rootView.findViewById(id);
      if (guidelineTurbiSeekbarStart == null) {
        break missingId;
      }

      id = R.id.invisible_thumb_end;
      ImageView invisibleThumbEnd = rootView.findViewById(id);
      if (invisibleThumbEnd == null) {
        break missingId;
      }

      id = R.id.invisible_thumb_start;
      ImageView invisibleThumbStart = rootView.findViewById(id);
      if (invisibleThumbStart == null) {
        break missingId;
      }

      id = coil.gif.R.id.title;
      TTUTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.turbi;
      LottieAnimationView turbi = rootView.findViewById(id);
      if (turbi == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.turbi_emotion_desc;
      TTUTextView turbiEmotionDesc = rootView.findViewById(id);
      if (turbiEmotionDesc == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.turbi_emotion_desc_placeholder;
      TTUTextView turbiEmotionDescPlaceholder = rootView.findViewById(id);
      if (turbiEmotionDescPlaceholder == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.turbi_seekbar;
      // Declared as TTUSeekBar, so a view of another class under this id would fail the assignment
      // with ClassCastException.
      TTUSeekBar turbiSeekbar = rootView.findViewById(id);
      if (turbiSeekbar == null) {
        break missingId;
      }

      id = R.id.turbi_seekbar_text_high;
      TTUTextView turbiSeekbarTextHigh = rootView.findViewById(id);
      if (turbiSeekbarTextHigh == null) {
        break missingId;
      }

      id = R.id.turbi_seekbar_text_low;
      TTUTextView turbiSeekbarTextLow = rootView.findViewById(id);
      if (turbiSeekbarTextLow == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups; the root is cast to ConstraintLayout here and is
      // also the value getRoot returns.
      return new FragmentTurbiBinding((ConstraintLayout) rootView, buttonNext, guideTurbiSeekbarTop,
          guidelineTurbiSeekbarEnd, guidelineTurbiSeekbarStart, invisibleThumbEnd,
          invisibleThumbStart, title, turbi, turbiEmotionDesc, turbiEmotionDescPlaceholder,
          turbiSeekbar, turbiSeekbarTextHigh, turbiSeekbarTextLow);
    }
    // id holds whichever lookup broke out; for example, a layout lacking turbi_seekbar_text_low
    // but holding every earlier view reports that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
