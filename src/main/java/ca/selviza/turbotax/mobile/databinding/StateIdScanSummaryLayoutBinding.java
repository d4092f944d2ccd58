/*
 * Binds the state_id_scan_summary_layout screen. Its ScrollView root holds a title, an image, a
 * message, name, dob and address values with delete icons, two labels and a continue button.
 * inflate builds the tree from the layout and passes it to bind. bind searches the tree for twelve
 * views in a fixed order, keeping the current id in a local so that the first one not found is
 * named in the NullPointerException it throws. Only when all twelve are found does bind call the
 * private constructor, which stores them in the public final fields.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

public final class StateIdScanSummaryLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ScrollView, so callers can scroll it without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView stateIdScanSummaryAddressDeleteOption;

  @NonNull
  public final TTUTextView stateIdScanSummaryAddressLabel;

  @NonNull
  public final TTUTextView stateIdScanSummaryAddressValue;

  @NonNull
  public final TTUButton stateIdScanSummaryContinueBtn;

  @NonNull
  public final ImageView stateIdScanSummaryDobDeleteOption;

  @NonNull
  public final TTUTextView stateIdScanSummaryDobLabel;

  @NonNull
  public final TTUTextView stateIdScanSummaryDobValue;

  @NonNull
  public final ImageView stateIdScanSummaryImage;

  @NonNull
  public final TTUTextView stateIdScanSummaryMessage;

  @NonNull
  public final ImageView stateIdScanSummaryNameDeleteOption;

  @NonNull
  public final TTUTextView stateIdScanSummaryNameValue;

  @NonNull
  public final TTUTextView stateIdScanSummaryTitle;

  /**
   * The parameters are positional and several share a type. Swapping two TTUTextView or two
   * ImageView arguments at the call in bind still compiles but wires fields to the wrong views, so
   * the argument order must match the parameter order.
   */
  private StateIdScanSummaryLayoutBinding(@NonNull ScrollView rootView,
      @NonNull ImageView stateIdScanSummaryAddressDeleteOption,
      @NonNull TTUTextView stateIdScanSummaryAddressLabel,
      @NonNull TTUTextView stateIdScanSummaryAddressValue,
      @NonNull TTUButton stateIdScanSummaryContinueBtn,
      @NonNull ImageView stateIdScanSummaryDobDeleteOption,
      @NonNull TTUTextView stateIdScanSummaryDobLabel,
      @NonNull TTUTextView stateIdScanSummaryDobValue, @NonNull ImageView stateIdScanSummaryImage,
      @NonNull TTUTextView stateIdScanSummaryMessage,
      @NonNull ImageView stateIdScanSummaryNameDeleteOption,
      @NonNull TTUTextView stateIdScanSummaryNameValue, @NonNull TTUTextView stateIdScanSummaryTitle) {
    this.rootView = rootView;
    this.stateIdScanSummaryAddressDeleteOption = stateIdScanSummaryAddressDeleteOption;
    this.stateIdScanSummaryAddressLabel = stateIdScanSummaryAddressLabel;
    this.stateIdScanSummaryAddressValue = stateIdScanSummaryAddressValue;
    this.stateIdScanSummaryContinueBtn = stateIdScanSummaryContinueBtn;
    this.stateIdScanSummaryDobDeleteOption = stateIdScanSummaryDobDeleteOption;
    this.stateIdScanSummaryDobLabel = stateIdScanSummaryDobLabel;
    this.stateIdScanSummaryDobValue = stateIdScanSummaryDobValue;
    this.stateIdScanSummaryImage = stateIdScanSummaryImage;
    this.stateIdScanSummaryMessage = stateIdScanSummaryMessage;
    this.stateIdScanSummaryNameDeleteOption = stateIdScanSummaryNameDeleteOption;
    this.stateIdScanSummaryNameValue = stateIdScanSummaryNameValue;
    this.stateIdScanSummaryTitle = stateIdScanSummaryTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater creates no layout params for the root, so the layout_
   * attributes on the XML root are dropped until the caller adds the view to a parent.
   */
  @NonNull
  public static StateIdScanSummaryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StateIdScanSummaryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.state_id_scan_summary_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches descendants recursively, so these views can sit at any depth below the
   * root.
   */
  @NonNull
  public static StateIdScanSummaryLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the id names. When several views are missing, the
      // message names the earliest in that order; for example, address_delete_option is named
      // before title.
      id = R.id.state_id_scan_summary_address_delete_option;
      ImageView stateIdScanSummaryAddressDeleteOption = rootView.findViewById(id);
      if (stateIdScanSummaryAddressDeleteOption == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_address_label;
      TTUTextView stateIdScanSummaryAddressLabel = rootView.findViewById(id);
      if (stateIdScanSummaryAddressLabel == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_address_value;
      TTUTextView stateIdScanSummaryAddressValue = rootView.findViewById(id);
      if (stateIdScanSummaryAddressValue == null) {
        break missingId;
      }

      // The only TTUButton lookup. If a view with this id has another class, the implicit cast
      // from the generic findViewById throws ClassCastException instead of reaching the null
      // check.
      id = R.id.state_id_scan_summary_continue_btn;
      TTUButton stateIdScanSummaryContinueBtn = rootView.findViewById(id);
      if (stateIdScanSummaryContinueBtn == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_dob_delete_option;
      ImageView stateIdScanSummaryDobDeleteOption = rootView.findViewById(id);
      if (stateIdScanSummaryDobDeleteOption == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_dob_label;
      TTUTextView stateIdScanSummaryDobLabel = rootView.findViewById(id);
      if (stateIdScanSummaryDobLabel == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_dob_value;
      TTUTextView stateIdScanSummaryDobValue = rootView.findViewById(id);
      if (stateIdScanSummaryDobValue == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_image;
      ImageView stateIdScanSummaryImage = rootView.findViewById(id);
      if (stateIdScanSummaryImage == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_message;
      TTUTextView stateIdScanSummaryMessage = rootView.findViewById(id);
      if (stateIdScanSummaryMessage == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_name_delete_option;
      ImageView stateIdScanSummaryNameDeleteOption = rootView.findViewById(id);
      if (stateIdScanSummaryNameDeleteOption == null) {
        break missingId;
      }

      id = R.id.state_id_scan_summary_name_value;
      TTUTextView stateIdScanSummaryNameValue = rootView.findViewById(id);
      if (stateIdScanSummaryNameValue == null) {
        break missingId;
      }

      // Last in the order, so title is named only when the eleven views above were all found.
      id = R.id.state_id_scan_summary_title;
      TTUTextView stateIdScanSummaryTitle = rootView.findViewById(id);
      if (stateIdScanSummaryTitle == null) {
        break missingId;
      }

      // The ScrollView cast comes after every lookup, so a root of the wrong type surfaces only
      // once all twelve children are present.
      return new StateIdScanSummaryLayoutBinding((ScrollView) rootView,
          stateIdScanSummaryAddressDeleteOption, stateIdScanSummaryAddressLabel,
          stateIdScanSummaryAddressValue, stateIdScanSummaryContinueBtn,
          stateIdScanSummaryDobDeleteOption, stateIdScanSummaryDobLabel,
          stateIdScanSummaryDobValue, stateIdScanSummaryImage, stateIdScanSummaryMessage,
          stateIdScanSummaryNameDeleteOption, stateIdScanSummaryNameValue,
          stateIdScanSummaryTitle);
    }
    // id holds the failing lookup because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
