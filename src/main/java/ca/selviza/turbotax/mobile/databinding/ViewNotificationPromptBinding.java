/*
 * Wraps the notification-prompt layout in one object whose public fields point at its views. The
 * root is a ConstraintLayout holding a title, a description, an illustration, a close image, three
 * switches, an email check box, two dividers and several spacer views. Callers either inflate the
 * layout through one of the two inflate methods, which both end in bind, or hand an already
 * inflated root to bind directly. bind searches the root for every child by id and only then calls
 * the private constructor, so a returned instance has every field set. If any lookup finds no
 * view, the search stops and bind throws instead.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class ViewNotificationPromptBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it is given to
   * ConstraintLayout, so that root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView desc;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final ImageView illustration;

  /**
   * Three switches, each bound to its own id; this class only holds them and never reads or
   * changes their checked state.
   */
  @NonNull
  public final Switch notificationGroup1;

  @NonNull
  public final Switch notificationGroup2;

  @NonNull
  public final Switch notificationGroup3;

  @NonNull
  public final CheckBox optionEmail;

  /**
   * The spacing views are plain View references to the layout's spacers; bind still requires each
   * one to be present, although nothing in this class reads them.
   */
  @NonNull
  public final View spacingDescIllu;

  @NonNull
  public final View spacingEmailButton;

  @NonNull
  public final View spacingIlluNotif;

  @NonNull
  public final View spacingNotif12;

  @NonNull
  public final View spacingNotif23;

  @NonNull
  public final View spacingNotifEmail;

  @NonNull
  public final View spacingTitleDesc;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so it stores its arguments
   * as given without further checks.
   */
  private ViewNotificationPromptBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull TextView desc, @NonNull View divider1, @NonNull View divider2,
      @NonNull ImageView illustration, @NonNull Switch notificationGroup1,
      @NonNull Switch notificationGroup2, @NonNull Switch notificationGroup3,
      @NonNull CheckBox optionEmail, @NonNull View spacingDescIllu,
      @NonNull View spacingEmailButton, @NonNull View spacingIlluNotif,
      @NonNull View spacingNotif12, @NonNull View spacingNotif23, @NonNull View spacingNotifEmail,
      @NonNull View spacingTitleDesc, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.desc = desc;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.illustration = illustration;
    this.notificationGroup1 = notificationGroup1;
    this.notificationGroup2 = notificationGroup2;
    this.notificationGroup3 = notificationGroup3;
    this.optionEmail = optionEmail;
    this.spacingDescIllu = spacingDescIllu;
    this.spacingEmailButton = spacingEmailButton;
    this.spacingIlluNotif = spacingIlluNotif;
    this.spacingNotif12 = spacingNotif12;
    this.spacingNotif23 = spacingNotif23;
    this.spacingNotifEmail = spacingNotifEmail;
    this.spacingTitleDesc = spacingTitleDesc;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent, so no layout params come from a container and the root
   * is left unattached.
   */
  @NonNull
  public static ViewNotificationPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the returned view is the layout's own root and not the
    // parent; a given parent only supplies layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.view_notification_prompt, parent, false);
    // A true attachToParent needs a non-null parent; otherwise addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each child of rootView by id, in field order, and builds the binding; the first id
   * that finds no view ends the search.
   */
  @NonNull
  public static ViewNotificationPromptBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor and falling
    // through to the error report with id still holding the constant of the view that was not
    // found. For example, if close and desc are found but divider_1 is not, id holds
    // R.id.divider_1 when the block is left.
    missingId: {
      id = ca.selviza.tto.mobile.R.id.close;
      ImageView close = rootView.findViewById(ca.selviza.tto.mobile.R.id.close);
      if (close == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.desc;
      TextView desc = rootView.findViewById(ca.selviza.tto.mobile.R.id.desc);
      if (desc == null) {
        break missingId;
      }

      id = R.id.divider_1;
      View divider1 = rootView.findViewById(R.id.divider_1);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = rootView.findViewById(R.id.divider_2);
      if (divider2 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.illustration;
      ImageView illustration = rootView.findViewById(ca.selviza.tto.mobile.R.id.illustration);
      if (illustration == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.notification_group_1;
      Switch notificationGroup1 = rootView.findViewById(ca.selviza.tto.mobile.R.id.notification_group_1);
      if (notificationGroup1 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.notification_group_2;
      Switch notificationGroup2 = rootView.findViewById(ca.selviza.tto.mobile.R.id.notification_group_2);
      if (notificationGroup2 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.notification_group_3;
      Switch notificationGroup3 = rootView.findViewById(ca.selviza.tto.mobile.R.id.notification_group_3);
      if (notificationGroup3 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.option_email;
      CheckBox optionEmail = rootView.findViewById(ca.selviza.tto.mobile.R.id.option_email);
      if (optionEmail == null) {
        break missingId;
      }

      id = R.id.spacing_desc_illu;
      View spacingDescIllu = rootView.findViewById(R.id.spacing_desc_illu);
      if (spacingDescIllu == null) {
        break missingId;
      }

      id = R.id.spacing_email_button;
      View spacingEmailButton = rootView.findViewById(R.id.spacing_email_button);
      if (spacingEmailButton == null) {
        break missingId;
      }

      id = R.id.spacing_illu_notif;
      View spacingIlluNotif = rootView.findViewById(R.id.spacing_illu_notif);
      if (spacingIlluNotif == null) {
        break missingId;
      }

      id = R.id.spacing_notif_1_2;
      View spacingNotif12 = rootView.findViewById(R.id.spacing_notif_1_2);
      if (spacingNotif12 == null) {
        break missingId;
      }

      id = R.id.spacing_notif_2_3;
      View spacingNotif23 = rootView.findViewById(R.id.spacing_notif_2_3);
      if (spacingNotif23 == null) {
        break missingId;
      }

      id = R.id.spacing_notif_email;
      View spacingNotifEmail = rootView.findViewById(R.id.spacing_notif_email);
      if (spacingNotifEmail == null) {
        break missingId;
      }

      id = R.id.spacing_title_desc;
      View spacingTitleDesc = rootView.findViewById(R.id.spacing_title_desc);
      if (spacingTitleDesc == null) {
        break missingId;
      }

      id = coil.gif.R.id.title;
      TextView title = rootView.findViewById(coil.gif.R.id.title);
      if (title == null) {
        break missingId;
      }

      // Reached only when all lookups have succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ViewNotificationPromptBinding((ConstraintLayout) rootView, close, desc, divider1,
          divider2, illustration, notificationGroup1, notificationGroup2, notificationGroup3,
          optionEmail, spacingDescIllu, spacingEmailButton, spacingIlluNotif, spacingNotif12,
          spacingNotif23, spacingNotifEmail, spacingTitleDesc, title);
    }
    // getResourceName turns the recorded numeric id into its full resource name, so the exception
    // message names the view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
