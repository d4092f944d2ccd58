/*
 * Counts started activities, from callbacks this instance registers on the Application, to find
 * when the app leaves and re-enters the foreground. get creates the single instance on its first
 * call. onActivityStarted fires onBecameForeground only on the change from background to
 * foreground. onActivityStopped fires onBecameBackground when the count drops to zero outside a
 * configuration change. The other lifecycle callbacks do nothing.
 */
package com.intuit.intuitappshelllib.HostAppState;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the host app goes to the background (its last started activity stops) and
 * comes back to the foreground (an activity starts again).
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    private static BackgroundManager sInstance;

    /**
     * Copy-on-write, so a listener may register or unregister while a notification loop is
     * iterating without breaking that loop.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities = 0;
    /**
     * Starts true, so the first activity start after creation fires onBecameForeground.
     */
    private boolean mInBackground = true;

    /**
     * Synchronized, so two first calls at once still create one instance; the application argument
     * only matters on the first call, and later calls ignore it.
     */
    public static synchronized BackgroundManager get(Application application) {
        if (sInstance == null) {
            sInstance = new BackgroundManager(application);
        }
        return sInstance;
    }

    private BackgroundManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerListener(Listener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isInBackground() {
        return mInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        // Only the edge notifies: activity A starts (count 1, foreground fired), then B starts
        // (count 2, no notification).
        if (mInBackground) {
            mInBackground = false;
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going negative when a stop arrives without a counted start, such as
        // for an activity started before get first ran.
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        // During a configuration change the activity is recreated at once, so skipping here avoids
        // a background/foreground pair; the flag stays false, and the restart only raises the
        // count again.
        if (mStartedActivities == 0 && !activity.isChangingConfigurations()) {
            mInBackground = true;
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
