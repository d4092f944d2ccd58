/*
 * Maps integer ids to whatever Fragment instance currently holds that id, so work can reach a
 * fragment whose view was recreated. A caller takes an id from generateFragmentId and reports
 * instances through onCreateViewFragment and onDetachFragment. It posts work with updateFragment,
 * which runs the work now or queues it until the next onCreateViewFragment. The map is static and
 * shared by all trackers, while the id counter belongs to the instance that getFragmentTracker
 * creates on its first call.
 */
package com.dorrotro.android.client.utils;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks fragments by id across their recreation. Updates posted while a fragment
 * is detached but not being removed are queued and applied when its view is created again.
 * The entry of a fragment that is being removed is deleted.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class FragmentTracker
{
    public static interface FragmentUpdater
    {
        void update(Fragment fragment);
    }

    private static class FragmentData
    {
        /**
         * Null after a detach that is not a removal; updateFragment queues work while this is
         * null.
         */
        public Fragment fragment;
        public final List<FragmentUpdater> updaters = new ArrayList<FragmentUpdater>();

        public FragmentData(Fragment fragment)
        {
            this.fragment = fragment;
        }
    }

    public static final String TAG = FragmentData.class.getSimpleName();
    public static FragmentTracker instance;
    public static final SparseArray<FragmentData> fragments = new SparseArray<FragmentData>();

    public int nextFragmentId = 1;

    public static FragmentTracker getFragmentTracker()
    {
        return instance == null
                ? (instance = new FragmentTracker())
                : instance;
    }

    public int generateFragmentId()
    {
        return nextFragmentId++;
    }

    // An unknown id gets a fresh entry. A known id gets the new instance, its queued updates run
    // in order, and the queue is then emptied so no update runs twice.
    public void onCreateViewFragment(int fragmentId, Fragment fragment)
    {
        FragmentData data = fragments.get(fragmentId);
        if (data == null)
            fragments.put(fragmentId, new FragmentData(fragment));
        else
        {
            data.fragment = fragment;
            for (FragmentUpdater updater : data.updaters)
                updater.update(fragment);
            data.updaters.clear();
        }
    }

    public void onDetachFragment(int fragmentId)
    {
        boolean permanent;
        FragmentData data = fragments.get(fragmentId);
        // A missing entry, or one already detached, leaves nothing to check, so only an error is
        // logged.
        if (data == null || data.fragment == null)
            Logger.e(TAG, "onDetachFragment called multiple times");
        else
        {
            // isRemoving tells a final detach from a temporary one: removal deletes the entry so
            // later updates are dropped, otherwise the instance is cleared so updates queue.
            permanent = data.fragment.isRemoving();
            if (permanent)
                fragments.remove(fragmentId);
            else
                data.fragment = null;
        }
    }

    // Updates for an id without an entry only produce a warning and are discarded.
    public void updateFragment(int fragmentId, FragmentUpdater updater)
    {
        FragmentData data = fragments.get(fragmentId);
        if (data == null)
            Logger.w(TAG, "Not updating fragment has been permanently deleted");
        else
        {
            if (data.fragment == null)
                data.updaters.add(updater);
            else
                updater.update(data.fragment);
        }
    }

}
