/*
 * Gives typed access to the views of the province layout: a next button, a province input with its
 * arrow icon, a message and a title under a ConstraintLayout root. The inflate methods build the
 * tree from R.layout.fragment_province and pass its root to bind, which requires all five children
 * and throws on the first one not found. findViewById's result is assigned to each field's
 * declared type, such as TTUButton or AppCompatEditText, so a view of another class under a
 * matching id raises ClassCastException.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class FragmentProvinceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TTUButton buttonNext;

  @NonNull
  public final AppCompatEditText inputProvince;

  @NonNull
  public final ImageView inputProvinceArrow;

  @NonNull
  public final TextView provinceMessage;

  @NonNull
  public final TTUTextView provinceTitle;

  private FragmentProvinceBinding(@NonNull ConstraintLayout rootView,
      @NonNull TTUButton buttonNext, @NonNull AppCompatEditText inputProvince,
      @NonNull ImageView inputProvinceArrow, @NonNull TextView provinceMessage,
      @NonNull TTUTextView provinceTitle) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.inputProvince = inputProvince;
    this.inputProvinceArrow = inputProvinceArrow;
    this.provinceMessage = provinceMessage;
    this.provinceTitle = provinceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProvinceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProvinceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself, which bind expects;
    // the parent is used only for layout params unless attachToParent asks for addView, which
    // needs parent non-null.
    View root = inflater.inflate(R.layout.fragment_province, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProvinceBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field order, so with several views missing the message reports the first
      // one, button_next.
      id = ca.selviza.tto.mobile.R.id.button_next;
      TTUButton buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_province;
      AppCompatEditText inputProvince = rootView.findViewById(id);
      if (inputProvince == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_province_arrow;
      ImageView inputProvinceArrow = rootView.findViewById(id);
      if (inputProvinceArrow == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.province_message;
      TextView provinceMessage = rootView.findViewById(id);
      if (provinceMessage == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.province_title;
      TTUTextView provinceTitle = rootView.findViewById(id);
      if (provinceTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child lookup has passed.
      return new FragmentProvinceBinding((ConstraintLayout) rootView, buttonNext, inputProvince,
          inputProvinceArrow, provinceMessage, provinceTitle);
    }
    // getResourceName turns the failing id into a readable package:type/entry string for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
