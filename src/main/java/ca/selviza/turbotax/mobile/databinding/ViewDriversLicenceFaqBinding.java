/*
 * Binds an onboarding help panel made of a LinearLayout root, two ImageViews and eight TextViews,
 * and checks every child by id before any reference is exposed. inflate loads the layout and calls
 * bind. bind either returns a binding with every field non-null or throws, naming the first id it
 * could not find. The field onboardingDriversLicenceFaqRoot is the root view again, not a child.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class ViewDriversLicenceFaqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bar;

  @NonNull
  public final TextView body1;

  @NonNull
  public final TextView body2;

  @NonNull
  public final TextView body3;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView infoAddr;

  @NonNull
  public final TextView infoDob;

  @NonNull
  public final TextView infoName;

  @NonNull
  public final TextView infoPor;

  /**
   * Same object as rootView; it needs no lookup and never triggers the missing-view error.
   */
  @NonNull
  public final LinearLayout onboardingDriversLicenceFaqRoot;

  @NonNull
  public final TextView title;

  private ViewDriversLicenceFaqBinding(@NonNull LinearLayout rootView, @NonNull ImageView bar,
      @NonNull TextView body1, @NonNull TextView body2, @NonNull TextView body3,
      @NonNull ImageView close, @NonNull TextView infoAddr, @NonNull TextView infoDob,
      @NonNull TextView infoName, @NonNull TextView infoPor,
      @NonNull LinearLayout onboardingDriversLicenceFaqRoot, @NonNull TextView title) {
    this.rootView = rootView;
    this.bar = bar;
    this.body1 = body1;
    this.body2 = body2;
    this.body3 = body3;
    this.close = close;
    this.infoAddr = infoAddr;
    this.infoDob = infoDob;
    this.infoName = infoName;
    this.infoPor = infoPor;
    this.onboardingDriversLicenceFaqRoot = onboardingDriversLicenceFaqRoot;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDriversLicenceFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDriversLicenceFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; with attach false the call returns the
    // inflated LinearLayout, which bind needs as its root. A true attachToParent with a null
    // parent fails in addView.
    View root = inflater.inflate(R.layout.view_drivers_licence_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDriversLicenceFaqBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // Ids come from several R classes, yet each is just an integer passed to findViewById on the
      // root. The order below decides which id is reported when more than one is missing, for
      // example bar before body_1.
      id = ca.selviza.tto.mobile.R.id.bar;
      ImageView bar = rootView.findViewById(id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.body_1;
      TextView body1 = rootView.findViewById(id);
      if (body1 == null) {
        break missingId;
      }

      id = R.id.body_2;
      TextView body2 = rootView.findViewById(id);
      if (body2 == null) {
        break missingId;
      }

      id = R.id.body_3;
      TextView body3 = rootView.findViewById(id);
      if (body3 == null) {
        break missingId;
      }

      id = ca.selviza.tto.mobile.R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.info_addr;
      TextView infoAddr = rootView.findViewById(id);
      if (infoAddr == null) {
        break missingId;
      }

      id = R.id.info_dob;
      TextView infoDob = rootView.findViewById(id);
      if (infoDob == null) {
        break missingId;
      }

      id = R.id.info_name;
      TextView infoName = rootView.findViewById(id);
      if (infoName == null) {
        break missingId;
      }

      id = R.id.info_por;
      TextView infoPor = rootView.findViewById(id);
      if (infoPor == null) {
        break missingId;
      }

      // Taken from rootView with a cast rather than a lookup, so a root that is not a LinearLayout
      // throws ClassCastException here, before title is looked up.
      LinearLayout onboardingDriversLicenceFaqRoot = (LinearLayout) rootView;

      id = coil.gif.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new ViewDriversLicenceFaqBinding((LinearLayout) rootView, bar, body1, body2, body3,
          close, infoAddr, infoDob, infoName, infoPor, onboardingDriversLicenceFaqRoot, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
