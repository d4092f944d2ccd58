/*
 * View binding for the fragment_player layout, a ScrollView root holding the FrameLayout
 * player_canvas. Both inflate overloads inflate the layout and pass the root to bind, which looks
 * the canvas up once and keeps direct references to both views.
 */
package com.intuit.player.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.intuit.player.android.R;

public final class FragmentPlayerBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final FrameLayout playerCanvas;

    private FragmentPlayerBinding(@NonNull final ScrollView rootView, @NonNull final FrameLayout playerCanvas) {
        this.rootView = rootView;
        this.playerCanvas = playerCanvas;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlayerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated unattached so bind works on the layout root itself; when attachToParent is true
        // the root is added afterwards, which requires a non-null parent.
        final View root = inflater.inflate(R.layout.fragment_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlayerBinding bind(@NonNull final View rootView) {
        final int playerCanvasId = R.id.player_canvas;
        final FrameLayout playerCanvasView = rootView.findViewById(playerCanvasId);
        // A layout lacking player_canvas fails here with the resource name in the message; a root
        // that is not a ScrollView fails at the cast below.
        if (playerCanvasView == null) {
            final String missingId = rootView.getResources().getResourceName(playerCanvasId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentPlayerBinding((ScrollView) rootView, playerCanvasView);
    }
}
