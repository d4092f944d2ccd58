/*
 * Binds a layout that holds save and skip buttons and a spacer. inflate adds the layout's views
 * straight into a given parent and then binds from that parent, so the parent becomes the
 * binding's root. bind can also be called on any view that already contains these views. The two
 * buttons must be present or bind throws, while the spacer is looked up without such a check.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

public final class ViewNotificationPromptButtonsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TTUButton buttonSave;

  @NonNull
  public final TTUButton buttonSkip;

  @NonNull
  public final View spacingButtons;

  private ViewNotificationPromptButtonsBinding(@NonNull View rootView,
      @NonNull TTUButton buttonSave, @NonNull TTUButton buttonSkip, @NonNull View spacingButtons) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.buttonSkip = buttonSkip;
    this.spacingButtons = spacingButtons;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationPromptButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because inflation attaches into it and binding starts from it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, LayoutInflater.inflate attaches the inflated views to parent, and bind
    // then searches parent itself, which getRoot later returns.
    inflater.inflate(R.layout.view_notification_prompt_buttons, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNotificationPromptButtonsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed button lookup breaks out of this block with id still set to that button's constant,
    // so the error report below names it.
    missingId: {
      id = ca.selviza.tto.mobile.R.id.button_save;
      TTUButton buttonSave = rootView.findViewById(ca.selviza.tto.mobile.R.id.button_save);
      if (buttonSave == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.button_skip;
      TTUButton buttonSkip = rootView.findViewById(ca.selviza.tto.mobile.R.id.button_skip);
      if (buttonSkip == null) {
        break missingId;
      }

      // This lookup has no null check: when no view has this id, the field holds null and bind
      // still returns a binding.
      View spacingButtons = rootView.findViewById(R.id.spacing_buttons);

      return new ViewNotificationPromptButtonsBinding(rootView, buttonSave, buttonSkip, spacingButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
