/*
 * Activity that shows the registrations-management fragment from AppSDKPlus. The caller hands it
 * the SDK, session data and extras through static fields before starting it. On first creation it
 * adds the returned fragment to a plain FrameLayout container. If no SDK was supplied, the screen
 * stays empty.
 */
package com.dorrotro.android.passportsdksvc;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.SessionData;

import java.util.HashMap;

/**
 * Registration management screen: hosts the AppSDKPlus registrations fragment for the SDK and
 * session the caller left in the static fields.
 */
public class ManageActivity extends FragmentActivity {
    /**
     * These must be set before the activity starts, because onCreate reads them only on a fresh
     * creation.
     */
    public static AppSDKPlus mAppSDKPlus;
    public static SessionData mSessionData;
    public static HashMap<String, String> mExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs a view id so the fragment transaction can attach the fragment to it.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null && mAppSDKPlus != null) {
            Fragment fragment = mAppSDKPlus.manageRegistrations(this, mSessionData, mExtras);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
