package com.garletra.android.framework.service;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The Interface IAuthenticatorUIAdapter.
 */
public interface IAuthenticatorUIAdapter {
    
    /*
     * get authenticator id
     */
    /**
     * Gets the id.
     *
     * @return the id
     */
    String getId();
    
    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    boolean isEnabled();

    /**
     * Sets the enabled.
     *
     * @param enabledNow the new enabled
     */
    void setEnabled(boolean enabledNow);

    /**
     * Checks if is token registered.
     *
     * @return true, if is token registered
     */
    boolean isTokenRegistered();

    /**
     * The Class GetUIOut.
     */
    public class GetUIOut {
        
        /** The Icon. */
        @Expose
        public String Icon;
        
        /** The Title. */
        @Expose
        public String Title;
        
        /** The Text. */
        @Expose
        public String Text;
        
        /** The has settings. */
        @Expose
        public boolean hasSettings;
    }

    /**
     * Gets the ui.
     *
     * @return the ui
     */
    public GetUIOut getUI();
    
    /*
     * get authenticator icon
     */
    /**
     * Gets the icon.
     *
     * @return the icon
     */
    Drawable getIcon();
    
    /*
     * open authenticator settings ui
     */
    /**
     * Open settings.
     *
     * @param tm
     *            the tm
     */
    void openSettings(String tm);

    /**
     * The Class Adapters.
     */
    public static class Adapters {
        
        /** The Constant TAG. */
        public static final String TAG = IAuthenticatorUIAdapter.class.getSimpleName();

        /**
         * Gets all authenticator UI adapters, looked up by reflection.
         *
         * @param activity
         *            the activity
         * @return the all
         */
        public static synchronized List<IAuthenticatorUIAdapter> getAll (Activity activity) {
            // Adapters from both lookups are appended to one list, token-manager adapters first,
            // so the result may hold entries with the same id.
            List<IAuthenticatorUIAdapter> out = new ArrayList<IAuthenticatorUIAdapter>();
            try {
                // Reflection keeps this interface free of a compile-time link to the token
                // manager; a missing class, method or a failing invoke only logs and yields no
                // adapters from this source.
                Class<?> cls = Class.forName("com.garletra.android.framework.service.TokenManager");
                Method m = cls.getDeclaredMethod("instance");
                Object tm = m.invoke(null);
                m = cls.getDeclaredMethod("tokenUIAdapters", String.class);
                // An empty string is passed as the single String argument the reflected method
                // requires.
                Object o = m.invoke(tm, "");
                // Unchecked cast: a non-list result throws inside the try and is logged; a null
                // result makes addAll throw, which is also caught.
                List<IAuthenticatorUIAdapter> l = (List<IAuthenticatorUIAdapter>) o;
                out.addAll(l);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to get the list of all authenticators.", e);
            }
            // Runs even when the first lookup failed, so one missing source never hides adapters
            // from the other.
            try {
                Class<?> cls = Class.forName("com.dorrotro.android.uaf.framework.service.AuthenticatorManager");
                Method m = cls.getDeclaredMethod("instance", Activity.class);
                // The static instance method takes the calling activity here, unlike the
                // no-argument token manager instance.
                Object tm = m.invoke(null, activity);
                m = cls.getDeclaredMethod("getAuthenticatorUIAdapters", String.class);
                Object o = m.invoke(tm, "");
                List<IAuthenticatorUIAdapter> l = (List<IAuthenticatorUIAdapter>) o;
                out.addAll(l);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to get the list of all authenticators UAF", e);
            }
            return out;
        }

        /**
         * Gets the authenticator.
         *
         * @param id
         *            the id
         * @param activity
         *            the activity
         * @return the authenticator
         */
        public static IAuthenticatorUIAdapter getAuthenticator(String id, Activity activity) {
            IAuthenticatorUIAdapter ret = null;
            // Rebuilds the full list through reflection on every call, and the first adapter whose
            // id matches wins when ids repeat.
            for (IAuthenticatorUIAdapter ua : getAll(activity)) {
                // The id argument must be non-null or this throws NullPointerException; adapters
                // returning a null id never match.
                if (id.equals(ua.getId())) {
                    ret = ua;
                    break;
                }
            }
            // Null when no adapter has the given id or both lookups failed.
            return ret;
        }
    }
}
