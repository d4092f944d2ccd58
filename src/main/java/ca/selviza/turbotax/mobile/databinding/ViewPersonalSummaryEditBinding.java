/*
 * Wraps the personal-summary edit form, a LinearLayout root, in one object whose fields expose its
 * text input layouts and edit texts, click areas, arrows, hint, save and cancel texts, a
 * constraint Group and six nested error bindings. inflate creates the layout and hands its root to
 * bind, and bind can also be called on a root inflated elsewhere. bind looks up each view by id in
 * field order and wraps the six error containers in ViewInputErrorBinding objects as it goes. It
 * calls the private constructor only after every lookup has found a view. The first lookup that
 * fails throws with that view's resource name, so a partly built binding is never returned.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewPersonalSummaryEditBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the view it is given to LinearLayout, so a root of any
   * other type fails before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bar;

  /**
   * Each TextInputLayout field has a matching TextInputEditText field further down: birthday with
   * inputBirthday, city with inputCity, and so on for all eight. Both are looked up separately by
   * their own ids rather than one being taken from the other.
   */
  @NonNull
  public final TextInputLayout birthday;

  /**
   * Click areas are plain View references kept apart from the fields they belong to; this class
   * only holds them, and any listeners are set by callers.
   */
  @NonNull
  public final View birthdayClickArea;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextInputLayout city;

  @NonNull
  public final TextInputLayout email;

  /**
   * Each of these wraps an included error view; that nested layout's views are reached through
   * these objects, not through fields on this class. City, email, firstname, lastname, postal and
   * street have one each, while birthday and province have none.
   */
  @NonNull
  public final ViewInputErrorBinding errorInputCity;

  @NonNull
  public final ViewInputErrorBinding errorInputEmail;

  @NonNull
  public final ViewInputErrorBinding errorInputFirstname;

  @NonNull
  public final ViewInputErrorBinding errorInputLastname;

  @NonNull
  public final ViewInputErrorBinding errorInputPostal;

  @NonNull
  public final ViewInputErrorBinding errorInputStreet;

  @NonNull
  public final TextInputLayout firstname;

  @NonNull
  public final TextInputEditText inputBirthday;

  @NonNull
  public final TextInputEditText inputCity;

  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final TextInputEditText inputFirstname;

  @NonNull
  public final TextInputEditText inputLastname;

  @NonNull
  public final TextInputEditText inputPostalCode;

  @NonNull
  public final TextInputEditText inputProvince;

  @NonNull
  public final TextInputEditText inputStreet;

  @NonNull
  public final TextInputLayout lastname;

  /**
   * Unlike the other fields, por is a plain EditText rather than a TextInputEditText, and it has
   * its own arrow, hint and two click areas.
   */
  @NonNull
  public final EditText por;

  @NonNull
  public final ImageView porArrow;

  @NonNull
  public final View porClickArea;

  @NonNull
  public final TextView porHint;

  @NonNull
  public final View porHintClickArea;

  @NonNull
  public final TextInputLayout postalCode;

  @NonNull
  public final TextInputLayout province;

  @NonNull
  public final ImageView provinceArrow;

  @NonNull
  public final View provinceClickArea;

  @NonNull
  public final TextView save;

  /**
   * A ConstraintLayout Group, which applies visibility changes to the views it references; it is
   * stored like any other view, and toggling it is left to callers.
   */
  @NonNull
  public final Group scanFields;

  @NonNull
  public final TextInputLayout street;

  @NonNull
  public final TextView title;

  /**
   * Called only from bind once every view and nested binding exists, so the arguments are stored
   * as given.
   */
  private ViewPersonalSummaryEditBinding(@NonNull LinearLayout rootView, @NonNull ImageView bar,
      @NonNull TextInputLayout birthday, @NonNull View birthdayClickArea,
      @NonNull TextView cancel, @NonNull TextInputLayout city, @NonNull TextInputLayout email,
      @NonNull ViewInputErrorBinding errorInputCity,
      @NonNull ViewInputErrorBinding errorInputEmail,
      @NonNull ViewInputErrorBinding errorInputFirstname,
      @NonNull ViewInputErrorBinding errorInputLastname,
      @NonNull ViewInputErrorBinding errorInputPostal,
      @NonNull ViewInputErrorBinding errorInputStreet, @NonNull TextInputLayout firstname,
      @NonNull TextInputEditText inputBirthday, @NonNull TextInputEditText inputCity,
      @NonNull TextInputEditText inputEmail, @NonNull TextInputEditText inputFirstname,
      @NonNull TextInputEditText inputLastname, @NonNull TextInputEditText inputPostalCode,
      @NonNull TextInputEditText inputProvince, @NonNull TextInputEditText inputStreet,
      @NonNull TextInputLayout lastname, @NonNull EditText por, @NonNull ImageView porArrow,
      @NonNull View porClickArea, @NonNull TextView porHint, @NonNull View porHintClickArea,
      @NonNull TextInputLayout postalCode, @NonNull TextInputLayout province,
      @NonNull ImageView provinceArrow, @NonNull View provinceClickArea, @NonNull TextView save,
      @NonNull Group scanFields, @NonNull TextInputLayout street, @NonNull TextView title) {
    this.rootView = rootView;
    this.bar = bar;
    this.birthday = birthday;
    this.birthdayClickArea = birthdayClickArea;
    this.cancel = cancel;
    this.city = city;
    this.email = email;
    this.errorInputCity = errorInputCity;
    this.errorInputEmail = errorInputEmail;
    this.errorInputFirstname = errorInputFirstname;
    this.errorInputLastname = errorInputLastname;
    this.errorInputPostal = errorInputPostal;
    this.errorInputStreet = errorInputStreet;
    this.firstname = firstname;
    this.inputBirthday = inputBirthday;
    this.inputCity = inputCity;
    this.inputEmail = inputEmail;
    this.inputFirstname = inputFirstname;
    this.inputLastname = inputLastname;
    this.inputPostalCode = inputPostalCode;
    this.inputProvince = inputProvince;
    this.inputStreet = inputStreet;
    this.lastname = lastname;
    this.por = por;
    this.porArrow = porArrow;
    this.porClickArea = porClickArea;
    this.porHint = porHint;
    this.porHintClickArea = porHintClickArea;
    this.postalCode = postalCode;
    this.province = province;
    this.provinceArrow = provinceArrow;
    this.provinceClickArea = provinceClickArea;
    this.save = save;
    this.scanFields = scanFields;
    this.street = street;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout params are not taken from any container and the root stays
   * detached.
   */
  @NonNull
  public static ViewPersonalSummaryEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPersonalSummaryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root; a given parent only supplies
    // layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.view_personal_summary_edit, parent, false);
    // With attachToParent true, parent must be non-null, or addView is called on null and throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every child of rootView by id in field order; a returned binding holds a non-null
   * reference for each view and each nested error binding.
   */
  @NonNull
  public static ViewPersonalSummaryEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup leaves this labeled block through break, so control skips the constructor
    // and reaches the error report; id always holds the constant of the lookup that just failed.
    // For instance, if bar, birthday and birthday_click_area are found but cancel is not, the
    // message names the cancel id.
    missingId: {
      // Ids come from two generated R classes; each step records the same constant it searches
      // for, so the reported name matches the view that was not found.
      id = ca.selviza.tto.mobile.R.id.bar;
      ImageView bar = rootView.findViewById(ca.selviza.tto.mobile.R.id.bar);
      if (bar == null) {
        break missingId;
      }

      id = R.id.birthday;
      TextInputLayout birthday = rootView.findViewById(R.id.birthday);
      if (birthday == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.birthday_click_area;
      View birthdayClickArea = rootView.findViewById(ca.selviza.tto.mobile.R.id.birthday_click_area);
      if (birthdayClickArea == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.cancel;
      TextView cancel = rootView.findViewById(ca.selviza.tto.mobile.R.id.cancel);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.city;
      TextInputLayout city = rootView.findViewById(R.id.city);
      if (city == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.email;
      TextInputLayout email = rootView.findViewById(ca.selviza.tto.mobile.R.id.email);
      if (email == null) {
        break missingId;
      }

      // The container view is null-checked before being wrapped, so ViewInputErrorBinding.bind is
      // only ever handed a view that was found.
      id = ca.selviza.tto.mobile.R.id.error_input_city;
      View errorInputCity = rootView.findViewById(ca.selviza.tto.mobile.R.id.error_input_city);
      if (errorInputCity == null) {
        break missingId;
      }
      // The nested bind runs immediately; if it throws, the exception leaves this method here,
      // before any of the remaining lookups run.
      ViewInputErrorBinding binding_errorInputCity = ViewInputErrorBinding.bind(errorInputCity);

      id = R.id.error_input_email;
      View errorInputEmail = rootView.findViewById(R.id.error_input_email);
      if (errorInputEmail == null) {
        break missingId;
      }
      ViewInputErrorBinding binding_errorInputEmail = ViewInputErrorBinding.bind(errorInputEmail);

      id = ca.selviza.tto.mobile.R.id.error_input_firstname;
      View errorInputFirstname = rootView.findViewById(ca.selviza.tto.mobile.R.id.error_input_firstname);
      if (errorInputFirstname == null) {
        break missingId;
      }
      ViewInputErrorBinding binding_errorInputFirstname = ViewInputErrorBinding.bind(errorInputFirstname);

      id = ca.selviza.tto.mobile.R.id.error_input_lastname;
      View errorInputLastname = rootView.findViewById(ca.selviza.tto.mobile.R.id.error_input_lastname);
      if (errorInputLastname == null) {
        break missingId;
      }
      ViewInputErrorBinding binding_errorInputLastname = ViewInputErrorBinding.bind(errorInputLastname);

      id = ca.selviza.tto.mobile.R.id.error_input_postal;
      View errorInputPostal = rootView.findViewById(ca.selviza.tto.mobile.R.id.error_input_postal);
      if (errorInputPostal == null) {
        break missingId;
      }
      ViewInputErrorBinding binding_errorInputPostal = ViewInputErrorBinding.bind(errorInputPostal);

      id = ca.selviza.tto.mobile.R.id.error_input_street;
      View errorInputStreet = rootView.findViewById(ca.selviza.tto.mobile.R.id.error_input_street);
      if (errorInputStreet == null) {
        break missingId;
      }
      ViewInputErrorBinding binding_errorInputStreet = ViewInputErrorBinding.bind(errorInputStreet);

      id = R.id.firstname;
      TextInputLayout firstname = rootView.findViewById(R.id.firstname);
      if (firstname == null) {
        break missingId;
      }

      // The edit texts are searched by their own ids, independent of the TextInputLayout found
      // earlier, so each must exist under its own id anywhere beneath the root.
      id = ca.selviza.tto.mobile.R.id.input_birthday;
      TextInputEditText inputBirthday = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_birthday);
      if (inputBirthday == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_city;
      TextInputEditText inputCity = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_city);
      if (inputCity == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_email;
      TextInputEditText inputEmail = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_email);
      if (inputEmail == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_firstname;
      TextInputEditText inputFirstname = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_firstname);
      if (inputFirstname == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_lastname;
      TextInputEditText inputLastname = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_lastname);
      if (inputLastname == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_postal_code;
      TextInputEditText inputPostalCode = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_postal_code);
      if (inputPostalCode == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_province;
      TextInputEditText inputProvince = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_province);
      if (inputProvince == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.input_street;
      TextInputEditText inputStreet = rootView.findViewById(ca.selviza.tto.mobile.R.id.input_street);
      if (inputStreet == null) {
        break missingId;
      }

      id = R.id.lastname;
      TextInputLayout lastname = rootView.findViewById(R.id.lastname);
      if (lastname == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.por;
      EditText por = rootView.findViewById(ca.selviza.tto.mobile.R.id.por);
      if (por == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.por_arrow;
      ImageView porArrow = rootView.findViewById(ca.selviza.tto.mobile.R.id.por_arrow);
      if (porArrow == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.por_click_area;
      View porClickArea = rootView.findViewById(ca.selviza.tto.mobile.R.id.por_click_area);
      if (porClickArea == null) {
        break missingId;
      }

      // por_hint is resolved through the module's own R class, unlike the other por lookups, and
      // is recorded with that same constant.
      id = R.id.por_hint;
      TextView porHint = rootView.findViewById(R.id.por_hint);
      if (porHint == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.por_hint_click_area;
      View porHintClickArea = rootView.findViewById(ca.selviza.tto.mobile.R.id.por_hint_click_area);
      if (porHintClickArea == null) {
        break missingId;
      }

      id = R.id.postal_code;
      TextInputLayout postalCode = rootView.findViewById(R.id.postal_code);
      if (postalCode == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.province;
      TextInputLayout province = rootView.findViewById(ca.selviza.tto.mobile.R.id.province);
      if (province == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.province_arrow;
      ImageView provinceArrow = rootView.findViewById(ca.selviza.tto.mobile.R.id.province_arrow);
      if (provinceArrow == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.province_click_area;
      View provinceClickArea = rootView.findViewById(ca.selviza.tto.mobile.R.id.province_click_area);
      if (provinceClickArea == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.save;
      TextView save = rootView.findViewById(ca.selviza.tto.mobile.R.id.save);
      if (save == null) {
        break missingId;
      }

      // The Group is found like any other view and is required in the same way; a layout without
      // it makes bind throw.
      id = ca.selviza.tto.mobile.R.id.scan_fields;
      Group scanFields = rootView.findViewById(ca.selviza.tto.mobile.R.id.scan_fields);
      if (scanFields == null) {
        break missingId;
      }

      id = R.id.street;
      TextInputLayout street = rootView.findViewById(R.id.street);
      if (street == null) {
        break missingId;
      }

      // The title id comes from another package's generated R class; as in every other step, the
      // same constant is recorded and searched.
      id = coil.gif.R.id.title;
      TextView title = rootView.findViewById(coil.gif.R.id.title);
      if (title == null) {
        break missingId;
      }

      // Reached only after all lookups succeed; the cast throws ClassCastException if rootView is
      // not a LinearLayout, and the error fields receive the nested bindings rather than the raw
      // container views.
      return new ViewPersonalSummaryEditBinding((LinearLayout) rootView, bar, birthday,
          birthdayClickArea, cancel, city, email, binding_errorInputCity, binding_errorInputEmail,
          binding_errorInputFirstname, binding_errorInputLastname, binding_errorInputPostal,
          binding_errorInputStreet, firstname, inputBirthday, inputCity, inputEmail, inputFirstname,
          inputLastname, inputPostalCode, inputProvince, inputStreet, lastname, por, porArrow,
          porClickArea, porHint, porHintClickArea, postalCode, province, provinceArrow,
          provinceClickArea, save, scanFields, street, title);
    }
    // getResourceName converts the recorded numeric id into its full resource name so the
    // exception message identifies the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
