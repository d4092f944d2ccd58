/*
 * Binds a payment progress layout with a ConstraintLayout root holding two text views, a loading
 * indicator and a plain view. It can be bound on its own through inflate or bind. The
 * player-screen binding also calls bind on the view it finds for its included indicator, so both
 * paths pass the same checks here. bind either returns a holder with every field set or throws
 * naming the first ID it could not find.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView;

import com.intuit.uicomponents.IDSLoadingIndicatorShort;

@SuppressWarnings("FieldCanBeLocal")
public final class TtuPaymentProgressIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Always the same object as rootView, since bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout paymentProgressIndicator;

  @NonNull
  public final TTUTextView processPayment;

  @NonNull
  public final IDSLoadingIndicatorShort progressBar;

  /**
   * Typed only as View, so callers reach layout and visibility properties but would have to cast
   * for anything more specific.
   */
  @NonNull
  public final View textArea;

  @NonNull
  public final TTUTextView verifyPayment;

  private TtuPaymentProgressIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout paymentProgressIndicator, @NonNull TTUTextView processPayment,
      @NonNull IDSLoadingIndicatorShort progressBar, @NonNull View textArea,
      @NonNull TTUTextView verifyPayment) {
    this.rootView = rootView;
    this.paymentProgressIndicator = paymentProgressIndicator;
    this.processPayment = processPayment;
    this.progressBar = progressBar;
    this.textArea = textArea;
    this.verifyPayment = verifyPayment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TtuPaymentProgressIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TtuPaymentProgressIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and then added by hand, so bind always receives the layout's own
    // root; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ttu_payment_progress_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtuPaymentProgressIndicatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any missing ID can be reported. When the player screen binds its
      // included view, that view must therefore keep this root type.
      ConstraintLayout paymentProgressIndicator = (ConstraintLayout) rootView;

      id = R.id.process_payment;
      TTUTextView processPayment = rootView.findViewById(id);
      if (processPayment == null) {
        break missingId;
      }

      id = R.id.progressBar;
      IDSLoadingIndicatorShort progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_area;
      View textArea = rootView.findViewById(id);
      if (textArea == null) {
        break missingId;
      }

      id = R.id.verify_payment;
      TTUTextView verifyPayment = rootView.findViewById(id);
      if (verifyPayment == null) {
        break missingId;
      }

      return new TtuPaymentProgressIndicatorBinding((ConstraintLayout) rootView,
          paymentProgressIndicator, processPayment, progressBar, textArea, verifyPayment);
    }
    // Reached only through a break, when id holds the ID whose lookup returned null. For example,
    // a layout without text_area but with the two views checked before it reports text_area's
    // resource name, and verify_payment is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
