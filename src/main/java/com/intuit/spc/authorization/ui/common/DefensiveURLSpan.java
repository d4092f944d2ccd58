package com.intuit.spc.authorization.ui.common;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction;

import java.lang.ref.WeakReference;

/**
 * Wrapper for URLSpan to create a click object. Opens the link either in an external browser or
 * in a LegalWebViewFragment.
 */
public class DefensiveURLSpan extends URLSpan {

    /**
     * Key used to access the value of the URL String which is to be displayed by the Legal Web View.
     */
    public static final String ARG_URL = "ARG_URL";

    /**
     * A weak reference, so a span still held by text does not keep the activity interaction alive.
     */
    private WeakReference<AuthorizationClientActivityInteraction> mAuthorizationClientActivityInteraction;

    private String mUrl;
    private boolean mUseExternalBrowser = false;

    public DefensiveURLSpan(String url, AuthorizationClientActivityInteraction authorizationClientActivityInteraction, boolean useExternalBrowser)
    {
        super(url);

        // Remember the URL
        mUrl = url;

        // Obtain weak reference to authorization client activity interaction, which is used by this span to permit
        // interaction with the object which implements the interface
        mAuthorizationClientActivityInteraction = new WeakReference<AuthorizationClientActivityInteraction>
                (authorizationClientActivityInteraction);

        // When true, clicks go through URLSpan's default handling. When false, they open an in-app
        // LegalWebViewFragment.
        mUseExternalBrowser = useExternalBrowser;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draw the link without underline.
        super.updateDrawState(ds);

        // The base call applies the link colour first, and then the underline is turned off.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mUseExternalBrowser) {
            super.onClick(widget);
        } else {
            // The URL travels in the fragment's arguments under ARG_URL, where
            // LegalWebViewFragment reads it.
            final LegalWebViewFragment legalWebViewFragment = new LegalWebViewFragment();

            // Create the arguments bundle
            Bundle bundle = new Bundle();

            // Update the bundle with the URL
            bundle.putString(ARG_URL, mUrl);

            // Assign the bundle to the fragment instance
            legalWebViewFragment.setArguments(bundle);

            /// Attempt to grab an instance of the AuthorizationClientActivityInteraction
            AuthorizationClientActivityInteraction authorizationClientActivityInteraction = mAuthorizationClientActivityInteraction.get();

            // Skip navigation if the interaction object is no longer available
            if(authorizationClientActivityInteraction != null)
            {
                // Push the next fragment onto the container
                authorizationClientActivityInteraction.pushFragmentOntoStack(legalWebViewFragment,
                        true,
                        false);
            }
        }
    }
}
