package ca.selviza.turbotax.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import ca.selviza.turbotax.mobile.R;

/**
 * The type View plu recommended binding.
 */
public final class ViewPluRecommendedBinding implements ViewBinding {

    /**
     * The Recommend.
     */
    public final Group recommend;
    /**
     * The Recommend bg.
     */
    public final View recommendBg;
    /**
     * The Recommend text.
     */
    public final TextView recommendText;
    private final View rootView;

    private ViewPluRecommendedBinding(View rootView, Group recommend, View recommendBg, TextView recommendText) {
        this.rootView = rootView;
        this.recommend = recommend;
        this.recommendBg = recommendBg;
        this.recommendText = recommendText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflate view plu recommended binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @return the view plu recommended binding
     */
    public static ViewPluRecommendedBinding inflate(LayoutInflater inflater,
                                                    ViewGroup parent) {
        // A null parent is rejected up front because the layout has nowhere else to attach.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is inflated straight into parent with no root returned, so the binding's root
        // is parent itself rather than a new view.
        inflater.inflate(R.layout.view_plu_recommended, parent);
        return bind(parent);
    }

    /**
     * Bind view plu recommended binding.
     *
     * @param rootView the root view
     * @return the view plu recommended binding
     */
    public static ViewPluRecommendedBinding bind(View rootView) {
        // id holds the last looked-up view id, reported if that view is missing
        int id;
        // Each lookup stores its id before searching, so falling out of this block reports exactly
        // the first view that was not found.
        missingId:
        {
            // This id comes from a different R class than the other two lookups; both must resolve
            // to ids present in the inflated layout.
            id = ca.selviza.tto.mobile.R.id.recommend;
            Group recommend = rootView.findViewById(id);
            if (recommend != null) {
                id = R.id.recommend_bg;
                View recommendBg = rootView.findViewById(id);
                if (recommendBg != null) {
                    id = R.id.recommend_text;
                    TextView recommendText = rootView.findViewById(id);
                    if (recommendText != null) {
                        return new ViewPluRecommendedBinding(rootView, recommend, recommendBg, recommendText);
                    }
                }
                break missingId;
            }
        }
        // getResourceName turns the numeric id into its readable name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
