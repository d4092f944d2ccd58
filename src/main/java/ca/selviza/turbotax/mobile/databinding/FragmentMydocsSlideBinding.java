/*
 * Binds one inflated fragment_mydocs_slide tree, holding the root and seven children: four
 * ImageViews, a header TextView and two FrameLayouts. inflate builds the tree and always delegates
 * to bind. bind runs its lookups inside a labeled block where any null breaks to one shared throw,
 * so construction happens only when every view is present.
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
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

public final class FragmentMydocsSlideBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    public final ImageView buttonAdd;

    public final ImageView buttonBack;

    public final ImageView buttonClose;

    public final ImageView buttonOptions;

    public final TextView headerTitle;

    public final FrameLayout widgetContainerList;

    public final FrameLayout widgetContainerUpload;

    /**
     * Arguments arrive already null-checked by bind. The four ImageViews share a type, so only
     * their position ties each one to its field.
     */
    private FragmentMydocsSlideBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull ImageView buttonAdd, @NonNull ImageView buttonBack,
                                        @NonNull ImageView buttonClose,
                                        @NonNull ImageView buttonOptions,
                                        @NonNull TextView headerTitle,
                                        @NonNull FrameLayout widgetContainerList,
                                        @NonNull FrameLayout widgetContainerUpload) {
        this.rootView = rootView;
        this.buttonAdd = buttonAdd;
        this.buttonBack = buttonBack;
        this.buttonClose = buttonClose;
        this.buttonOptions = buttonOptions;
        this.headerTitle = headerTitle;
        this.widgetContainerList = widgetContainerList;
        this.widgetContainerUpload = widgetContainerUpload;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMydocsSlideBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is neither attached nor given layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMydocsSlideBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, so it returns the new root. addView then attaches
        // it when requested and needs parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_mydocs_slide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMydocsSlideBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress so the throw after the block knows which one
        // failed.
        int id;
        missingId: {
            // Lookups run in field order. If both button_add and header_title are absent, the
            // break fires at button_add and only that name reaches the message.
            id = ca.selviza.tto.mobile.R.id.button_add;
            ImageView buttonAdd = rootView.findViewById(id);
            if (buttonAdd == null) {
                break missingId;
            }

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

            // This id and the later ones are read from this module's R class, the earlier three
            // from another. findViewById only compares the integer values.
            id = R.id.button_options;
            ImageView buttonOptions = rootView.findViewById(id);
            if (buttonOptions == null) {
                break missingId;
            }

            id = R.id.header_title;
            TextView headerTitle = rootView.findViewById(id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.widget_container_list;
            FrameLayout widgetContainerList = rootView.findViewById(id);
            if (widgetContainerList == null) {
                break missingId;
            }

            id = R.id.widget_container_upload;
            FrameLayout widgetContainerUpload = rootView.findViewById(id);
            if (widgetContainerUpload == null) {
                break missingId;
            }

            // Only reached when all seven lookups succeeded; the cast needs the root element to be
            // a ConstraintLayout.
            return new FragmentMydocsSlideBinding((ConstraintLayout) rootView, buttonAdd, buttonBack,
                    buttonClose, buttonOptions, headerTitle, widgetContainerList,
                    widgetContainerUpload);
        }
        // Runs only after a break from the block above, naming the resource stored in id.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
