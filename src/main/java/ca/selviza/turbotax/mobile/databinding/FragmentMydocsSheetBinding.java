/*
 * Binds one inflated fragment_mydocs_sheet tree to nine public view references. Eight are found by
 * id: two ImageViews, two Guidelines, three TextViews and a FrameLayout. The ninth, uploadRoot, is
 * the root itself. inflate creates the tree and passes it to bind, and bind can also be called on
 * a tree the caller already holds. All lookups sit in one labeled block, and any miss breaks out
 * to a single throw at the end, so the constructor runs only once every lookup has succeeded.
 */
package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class FragmentMydocsSheetBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    public final ImageView buttonBack;

    public final ImageView buttonClose;

    public final Guideline contentGuidelineEnd;

    public final Guideline contentGuidelineStart;

    public final TextView headerTitle;

    public final TextView uploadMessage;

    public final ConstraintLayout uploadRoot;

    public final TextView uploadTitle;

    public final FrameLayout widgetContainer;

    /**
     * Arguments arrive already null-checked; when built by bind, rootView and uploadRoot are the
     * same object.
     */
    private FragmentMydocsSheetBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull ImageView buttonBack, @NonNull ImageView buttonClose,
                                        @NonNull Guideline contentGuidelineEnd,
                                        @NonNull Guideline contentGuidelineStart,
                                        @NonNull TextView headerTitle, @NonNull TextView uploadMessage,
                                        @NonNull ConstraintLayout uploadRoot,
                                        @NonNull TextView uploadTitle,
                                        @NonNull FrameLayout widgetContainer) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.buttonClose = buttonClose;
        this.contentGuidelineEnd = contentGuidelineEnd;
        this.contentGuidelineStart = contentGuidelineStart;
        this.headerTitle = headerTitle;
        this.uploadMessage = uploadMessage;
        this.uploadRoot = uploadRoot;
        this.uploadTitle = uploadTitle;
        this.widgetContainer = widgetContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMydocsSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMydocsSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater's return value as the new root instead of parent. parent must
        // be non-null when attachToParent is true, since addView is called on it.
        View root = inflater.inflate(R.layout.fragment_mydocs_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMydocsSheetBinding bind(@NonNull View rootView) {
        // Declared outside the block so the throw after it can still read the id of whichever
        // lookup failed.
        int id;
        // Each break lands just past this block, on the single throw. For example, a null
        // header_title leaves id at R.id.header_title, and that is the name in the message.
        missingId: {
            id = ca.selviza.tto.mobile.R.id.button_back;
            ImageView buttonBack = rootView.findViewById(id);
            if (buttonBack == null) {
                break missingId;
            }

            id = ca.selviza.tto.mobile.R.id.button_close;
            ImageView buttonClose = rootView.findViewById(id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.content_guideline_end;
            Guideline contentGuidelineEnd = rootView.findViewById(id);
            if (contentGuidelineEnd == null) {
                break missingId;
            }

            id = R.id.content_guideline_start;
            Guideline contentGuidelineStart = rootView.findViewById(id);
            if (contentGuidelineStart == null) {
                break missingId;
            }

            id = R.id.header_title;
            TextView headerTitle = rootView.findViewById(id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.upload_message;
            TextView uploadMessage = rootView.findViewById(id);
            if (uploadMessage == null) {
                break missingId;
            }

            // uploadRoot needs no lookup or null check because it is the root view cast, the same
            // object later stored in rootView.
            ConstraintLayout uploadRoot = (ConstraintLayout) rootView;

            id = R.id.upload_title;
            TextView uploadTitle = rootView.findViewById(id);
            if (uploadTitle == null) {
                break missingId;
            }

            id = R.id.widget_container;
            FrameLayout widgetContainer = rootView.findViewById(id);
            if (widgetContainer == null) {
                break missingId;
            }

            // Reaching this return means all eight lookups found a view, so the throw below is
            // skipped.
            return new FragmentMydocsSheetBinding((ConstraintLayout) rootView, buttonBack, buttonClose,
                    contentGuidelineEnd, contentGuidelineStart, headerTitle, uploadMessage,
                    uploadRoot, uploadTitle, widgetContainer);
        }
        // Reached only through a break. getResourceName turns the last assigned id into its
        // package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
