/*
 * Gives typed access to the life event grid layout: a next button, an events grid container, a
 * child LinearLayout and a ScrollView under a LinearLayout root. The inflate methods build the
 * tree from R.layout.life_event_grid and pass its root to bind, which requires all four children
 * before constructing the binding.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUButton;

public final class LifeEventGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TTUButton buttonNext;

  @NonNull
  public final LinearLayout eventsGrid;

  @NonNull
  public final LinearLayout mainViewChild;

  @NonNull
  public final ScrollView mainViewLifestyle;

  private LifeEventGridBinding(@NonNull LinearLayout rootView, @NonNull TTUButton buttonNext,
      @NonNull LinearLayout eventsGrid, @NonNull LinearLayout mainViewChild,
      @NonNull ScrollView mainViewLifestyle) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.eventsGrid = eventsGrid;
    this.mainViewChild = mainViewChild;
    this.mainViewLifestyle = mainViewLifestyle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeEventGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeEventGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so bind receives the layout root; addView is called only
    // when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.life_event_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeEventGridBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ca.selviza.tto.mobile.R.id.button_next;
      TTUButton buttonNext = rootView.findViewById(id);
      if (buttonNext == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.events_grid;
      LinearLayout eventsGrid = rootView.findViewById(id);
      if (eventsGrid == null) {
        break missingId;
      }

      // The last two ids come from a different R class than the first two; only the int values
      // have to match the layout's ids.
      id = R.id.main_view_child;
      LinearLayout mainViewChild = rootView.findViewById(id);
      if (mainViewChild == null) {
        break missingId;
      }

      id = R.id.main_view_lifestyle;
      ScrollView mainViewLifestyle = rootView.findViewById(id);
      if (mainViewLifestyle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after all lookups; a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new LifeEventGridBinding((LinearLayout) rootView, buttonNext, eventsGrid,
          mainViewChild, mainViewLifestyle);
    }
    // id names the view whose lookup failed; its resource name becomes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
