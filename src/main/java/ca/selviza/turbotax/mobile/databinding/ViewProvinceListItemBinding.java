package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

/**
 * The type View province list item binding.
 */
public final class ViewProvinceListItemBinding implements ViewBinding {
    private final TextView rootView;

    private ViewProvinceListItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    /**
     * Inflate view province list item binding.
     *
     * @param inflater the inflater
     * @return the view province list item binding
     */
    public static ViewProvinceListItemBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate view province list item binding.
     *
     * @param inflater   the inflater
     * @param parent     the parent
     * @param attachToParent the attach to parent
     * @return the view province list item binding
     */
    public static ViewProvinceListItemBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // The view is always inflated unattached so the layout params come from parent; attaching
        // happens separately below, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.view_province_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind view province list item binding.
     *
     * @param rootView the root view
     * @return the view province list item binding
     */
    public static ViewProvinceListItemBinding bind(View rootView) {
        // Unlike the inflate path, bind may be handed a view from elsewhere, so a null root is
        // rejected explicitly.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout's root must itself be a TextView; any other view type fails this cast with
        // ClassCastException.
        return new ViewProvinceListItemBinding((TextView) rootView);
    }
}
