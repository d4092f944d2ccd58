/*
 * Maps integer ids to whatever Activity instance currently holds that id, so work can reach an
 * activity after it has been recreated. A caller takes an id from generateActivityId and reports
 * each instance through onCreateActivity and onDestroyActivity. It posts work with updateActivity,
 * which runs the work at once if an instance is registered or otherwise stores it for the next
 * onCreateActivity. The map is static, so every tracker shares it, while the id counter belongs to
 * the instance that getActivityTracker creates on its first call.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks activities by id across their recreation. Updates posted while an activity
 * is destroyed but not finishing are queued and applied when it is created again.
 * The entry of a finishing activity is removed.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ActivityTracker
{
    public static interface ActivityUpdater
    {
        void update(Activity activity);
    }

    private static class ActivityData
    {
        /**
         * Null between a non-finishing onDestroyActivity and the next onCreateActivity;
         * updateActivity checks for this null to decide whether to queue work or run it.
         */
        public Activity activity;
        /**
         * Updates waiting for the next instance, kept in the order they were posted.
         */
        public final List<ActivityUpdater> updaters = new ArrayList<ActivityUpdater>();

        public ActivityData(Activity activity)
        {
            this.activity = activity;
        }
    }

    public static final String TAG = ActivityData.class.getSimpleName();
    public static ActivityTracker instance;
    public static final SparseArray<ActivityData> activities = new SparseArray<ActivityData>();

    // Starts at 1 and only grows, so 0 is never handed out by this counter.
    public int nextActivityId = 1;

    // Creates the tracker on the first call and returns that same object on every later call.
    public static ActivityTracker getActivityTracker()
    {
        return instance == null
                ? (instance = new ActivityTracker())
                : instance;
    }

    public int generateActivityId()
    {
        return nextActivityId++;
    }

    // An unknown id gets a new entry with no queued work. A known id gets the new instance and
    // then runs its queued updates in order: two updates posted while id 3 was destroyed both run
    // here on the recreated activity.
    public void onCreateActivity(int activityId, Activity activity)
    {
        ActivityData data = activities.get(activityId);
        if (data == null)
            activities.put(activityId, new ActivityData(activity));
        else
        {
            data.activity = activity;
            for (ActivityUpdater updater : data.updaters)
                updater.update(activity);
            // Clearing after the loop keeps these updates from running again on a later
            // recreation.
            data.updaters.clear();
        }
    }

    public void onDestroyActivity(int activityId)
    {
        boolean permanent;
        ActivityData data = activities.get(activityId);
        if (data == null || data.activity == null)
            Logger.e(TAG, "onDestroyActivity called multiple times");
        else
        {
            // A finishing activity loses its entry, so later updates are dropped; any other
            // destroy keeps the entry and nulls the instance, so later updates queue.
            permanent = data.activity.isFinishing();
            if (permanent)
                activities.remove(activityId);
            else
                data.activity = null;
        }
    }

    // An id with no entry, because it was never created or was removed on finishing, only gets a
    // warning, and the update is discarded.
    public void updateActivity(int activityId, ActivityUpdater updater)
    {
        ActivityData data = activities.get(activityId);
        if (data == null)
            Logger.w(TAG, "Not updating activity has been permanently deleted");
        else
        {
            if (data.activity == null)
                data.updaters.add(updater);
            else
                updater.update(data.activity);
        }
    }

    // Calls setResult and finish on whichever instance the tracker passes in, so a result posted
    // during recreation reaches the new activity.
    public static class SetResultUpdater implements ActivityUpdater
    {
        public final int resultCode;
        public final Intent resultData;

        public SetResultUpdater(int resultCode, Intent resultData)
        {
            super();
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void update(Activity activity)
        {
            activity.setResult(resultCode, resultData);
            activity.finish();
        }
    };
}
