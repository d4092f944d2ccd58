/*
 * Binds the main player screen, a ConstraintLayout root holding a web view, several frame
 * containers, overlay views, a close button and two included sub-layouts. bind looks up the IDs in
 * a fixed order, stops at the first one it cannot find and otherwise builds the holder. It does
 * not read the included layouts' children itself. It hands each included view to
 * TtuPaymentProgressIndicatorBinding.bind or TtuLoadingScreenBinding.bind and stores the resulting
 * nested bindings as fields. Any change to those included layouts must still pass their own bind
 * checks, or creating the player binding fails.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

@SuppressWarnings("FieldCanBeLocal")
public final class TtuPlayerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView contentWebview;

  @NonNull
  public final View floatingViewBg;

  @NonNull
  public final FrameLayout floatingViewContainer;

  /**
   * A ConstraintLayout Group references other views by ID rather than holding them as children, so
   * it is stored with its own type and not as a container.
   */
  @NonNull
  public final Group floatingViewParent;

  @NonNull
  public final FrameLayout mydocsImageCaptureContainer;

  @NonNull
  public final FrameLayout mydocsListContainer;

  @NonNull
  public final View mydocsOverlay;

  @NonNull
  public final FrameLayout mydocsUploadContainer;

  /**
   * A nested binding rather than a view; its root is the view found under
   * payment_progress_indicator, reachable through paymentProgressIndicator.getRoot().
   */
  @NonNull
  public final TtuPaymentProgressIndicatorBinding paymentProgressIndicator;

  @NonNull
  public final Button popupCloseButton;

  /**
   * Always the same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout ttuScreenMainLayout;

  @NonNull
  public final FrameLayout webContainer;

  /**
   * Nested binding for the loading layout included under web_loading_progress; its getRoot() is
   * that included view.
   */
  @NonNull
  public final TtuLoadingScreenBinding webLoadingProgress;

  /**
   * Takes the views and nested bindings in the same order bind finds them and does no checks of
   * its own, so the non-null guarantee on every field rests on bind.
   */
  private TtuPlayerScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView contentWebview, @NonNull View floatingViewBg,
      @NonNull FrameLayout floatingViewContainer, @NonNull Group floatingViewParent,
      @NonNull FrameLayout mydocsImageCaptureContainer, @NonNull FrameLayout mydocsListContainer,
      @NonNull View mydocsOverlay, @NonNull FrameLayout mydocsUploadContainer,
      @NonNull TtuPaymentProgressIndicatorBinding paymentProgressIndicator,
      @NonNull Button popupCloseButton, @NonNull ConstraintLayout ttuScreenMainLayout,
      @NonNull FrameLayout webContainer,
      @NonNull TtuLoadingScreenBinding webLoadingProgress) {
    this.rootView = rootView;
    this.contentWebview = contentWebview;
    this.floatingViewBg = floatingViewBg;
    this.floatingViewContainer = floatingViewContainer;
    this.floatingViewParent = floatingViewParent;
    this.mydocsImageCaptureContainer = mydocsImageCaptureContainer;
    this.mydocsListContainer = mydocsListContainer;
    this.mydocsOverlay = mydocsOverlay;
    this.mydocsUploadContainer = mydocsUploadContainer;
    this.paymentProgressIndicator = paymentProgressIndicator;
    this.popupCloseButton = popupCloseButton;
    this.ttuScreenMainLayout = ttuScreenMainLayout;
    this.webContainer = webContainer;
    this.webLoadingProgress = webLoadingProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TtuPlayerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtuPlayerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added by hand, so bind gets the layout's own root;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.ttu_player_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtuPlayerScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.content_webview;
      WebView contentWebview = rootView.findViewById(id);
      if (contentWebview == null) {
        break missingId;
      }

      id = R.id.floating_view_bg;
      View floatingViewBg = rootView.findViewById(id);
      if (floatingViewBg == null) {
        break missingId;
      }

      id = R.id.floating_view_container;
      FrameLayout floatingViewContainer = rootView.findViewById(id);
      if (floatingViewContainer == null) {
        break missingId;
      }

      id = R.id.floating_view_parent;
      Group floatingViewParent = rootView.findViewById(id);
      if (floatingViewParent == null) {
        break missingId;
      }

      id = R.id.mydocs_image_capture_container;
      FrameLayout mydocsImageCaptureContainer = rootView.findViewById(id);
      if (mydocsImageCaptureContainer == null) {
        break missingId;
      }

      id = R.id.mydocs_list_container;
      FrameLayout mydocsListContainer = rootView.findViewById(id);
      if (mydocsListContainer == null) {
        break missingId;
      }

      id = R.id.mydocs_overlay;
      View mydocsOverlay = rootView.findViewById(id);
      if (mydocsOverlay == null) {
        break missingId;
      }

      id = R.id.mydocs_upload_container;
      FrameLayout mydocsUploadContainer = rootView.findViewById(id);
      if (mydocsUploadContainer == null) {
        break missingId;
      }

      // This only checks that the included view exists; its children are checked by the nested
      // bind call that follows.
      id = R.id.payment_progress_indicator;
      View paymentProgressIndicator = rootView.findViewById(id);
      if (paymentProgressIndicator == null) {
        break missingId;
      }
      // If a child inside the included layout is missing, the nested bind throws with its own ID
      // name, and the exception is not caught here. The message then names the inner view rather
      // than payment_progress_indicator. The nested bind also casts the found view to
      // ConstraintLayout before its lookups.
      TtuPaymentProgressIndicatorBinding binding_paymentProgressIndicator = TtuPaymentProgressIndicatorBinding.bind(paymentProgressIndicator);

      id = R.id.popup_close_button;
      Button popupCloseButton = rootView.findViewById(id);
      if (popupCloseButton == null) {
        break missingId;
      }

      // This field needs no lookup because it is the root itself. The cast throws
      // ClassCastException if the root is not a ConstraintLayout, before web_container and
      // web_loading_progress are checked.
      ConstraintLayout ttuScreenMainLayout = (ConstraintLayout) rootView;

      id = R.id.web_container;
      FrameLayout webContainer = rootView.findViewById(id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.web_loading_progress;
      View webLoadingProgress = rootView.findViewById(id);
      if (webLoadingProgress == null) {
        break missingId;
      }
      // The nested bind runs its own three lookups and then casts webLoadingProgress to
      // RelativeLayout, so the included loading layout must keep that root type too.
      TtuLoadingScreenBinding binding_webLoadingProgress = TtuLoadingScreenBinding.bind(webLoadingProgress);

      return new TtuPlayerScreenBinding((ConstraintLayout) rootView, contentWebview, floatingViewBg,
          floatingViewContainer, floatingViewParent, mydocsImageCaptureContainer,
          mydocsListContainer, mydocsOverlay, mydocsUploadContainer,
          binding_paymentProgressIndicator, popupCloseButton, ttuScreenMainLayout, webContainer,
          binding_webLoadingProgress);
    }
    // Lookups run in declaration order, so when several views are missing only the first in that
    // order is named. A layout lacking both floating_view_bg and web_container reports
    // floating_view_bg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
