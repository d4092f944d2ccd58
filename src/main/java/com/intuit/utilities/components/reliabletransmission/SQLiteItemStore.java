/*
 * Persists queued items and network requests in a Room SQLite database and exposes them through
 * the ItemStore interface. Most methods delegate to one of two DAOs. The two size totals instead
 * run a raw SUM query on the open helper's readable database. Every method catches any exception
 * and logs it under the ReliableTransmission tag rather than rethrowing, so failures reach callers
 * as sentinels: -1 for counts and totals, an empty list for queries, and silence for inserts and
 * updates. Several read and delete methods are synchronized on the instance; the inserts, the
 * update and the oldest-row deletions are not.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.database.Cursor;
import android.util.Log;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract so that the concrete subclass can supply the two DAO getters and Room's open-helper
 * wiring.
 */
public abstract class SQLiteItemStore extends RoomDatabase implements ItemStore {

    private static final String TAG = "ReliableTransmission";

    public abstract ItemDao getItemStoreDao();

    public abstract NetworkRequestDao getNetworkRequestDao();

    @Override
    public void insert(Item item) {
        try {
            getItemStoreDao().insert(item);
        } catch (Exception e) {
            // fillInStackTrace returns the same exception, so the concatenation logs only its
            // toString (class and message), not the stack trace; the caller never learns the
            // insert failed.
            Log.e(TAG, " SQLiteItemStore insert exception: " + e.fillInStackTrace());
        }
    }

    public synchronized int getCurrentItemStoreSize() {
        Cursor cursor = null;
        try {
            // Reads the total straight through the open helper, bypassing the DAO, so the table
            // and column names here must match the ItemStore schema created in
            // SQLiteItemStore_Impl.
            cursor = getOpenHelper().getReadableDatabase()
                    .query("SELECT SUM(objectSize) From ItemStore");
            // A -1 here and a -1 from the catch look the same to a caller; a real total of 0 stays
            // distinguishable from both.
            if (!cursor.moveToFirst())
                return -1;
            return cursor.getInt(0);
        } catch (Exception exception) {
            Log.e(TAG, " SQLiteItemStore getCurrentItemStoreSize exception: " + exception.fillInStackTrace());
        } finally {
            // Closing in finally releases the cursor on the early return, on the normal return and
            // after an exception alike.
            if (cursor != null)
                cursor.close();
        }

        return -1;
    }

    /**
     * Same steps as getCurrentItemStoreSize, but summing objectSize over the NetworkRequestStore
     * table.
     */
    public synchronized int getCurrentNetworkRequestStoreSize() {
        Cursor cursor = null;
        try {
            cursor = getOpenHelper().getReadableDatabase()
                    .query("SELECT SUM(objectSize) From NetworkRequestStore");
            if (!cursor.moveToFirst())
                return -1;
            return cursor.getInt(0);
        } catch (Exception exception) {
            Log.e(TAG, " SQLiteItemStore getCurrentNetworkRequestStoreSize exception: " + exception.fillInStackTrace());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return -1;
    }

    @Override
    public synchronized int getOverallItemCount() {
        try {
            return getItemStoreDao().getOverallItemCount();
        } catch (Exception exception) {
            Log.e(TAG, " SQLiteItemStore getOverallItemCount exception: " + exception.fillInStackTrace());
        }
        return -1;
    }

    @Override
    public synchronized List<Item> getAllItems(int count) {
        List<Item> list;
        try {
            Item[] items = getItemStoreDao().getAllItems(count);
            // Arrays.asList gives a fixed-size list backed by the DAO's array, so callers may read
            // or set elements, but add or remove throws UnsupportedOperationException.
            return Arrays.asList(items);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore getAllItems exception: " + e.fillInStackTrace());
            // On failure callers get an empty, growable list rather than null, so they can iterate
            // without a check.
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public synchronized List<Item> getAllItems() {
        List<Item> list;
        try {
            Item[] items = getItemStoreDao().getAllItems();
            return Arrays.asList(items);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore getAllItems exception: " + e.fillInStackTrace());
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public int purgeAll() {
        try {
            return getItemStoreDao().purgeAll();
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore purgeAll exception: " + e.fillInStackTrace());
        }

        return -1;
    }

    @Override
    public synchronized int deleteItems(List<Item> items) {
        try {
            // Converts the list to the array form the DAO's delete takes; a null list throws on
            // size() inside the try and so yields -1.
            Item[] array = new Item[items.size()];
            array = items.toArray(array);
            // Returns the DAO's result directly, which distinguishes it from the -1 produced by
            // the catch.
            return getItemStoreDao().deleteItems(array);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore deleteItems exception: " + e.fillInStackTrace());
        }

        return -1;
    }

    @Override
    public int deleteOldestItem() {
        try {
            return getItemStoreDao().deleteOldestItem();
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore deleteOldestItem exception: " + e.fillInStackTrace());
        }
        return -1;
    }

    @Override
    public int deleteOldestNetworkRequest() {
        try {
            return getNetworkRequestDao().deleteOldestNetworkRequest();
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore deleteOldestNetworkRequest exception: " + e.fillInStackTrace());
        }
        return -1;
    }

    @Override
    public void insertNetworkRequest(NetworkRequest request) {
        try {
            getNetworkRequestDao().insertNetworkRequest(request);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore insertNetworkRequest exception: " + e.fillInStackTrace());
        }
    }

    @Override
    public void updateNetworkRequest(NetworkRequest request) {
        try {
            getNetworkRequestDao().updateNetworkRequest(request);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore updateNetworkRequest exception: " + e.fillInStackTrace());
        }
    }

    @Override
    public int deleteNetworkRequests(NetworkRequest... networkRequests) {
        try {
            // The varargs array passes straight through, so a call with no arguments hands the DAO
            // an empty array.
            return getNetworkRequestDao().deleteNetworkRequests(networkRequests);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore deleteNetworkRequests exception: " + e.fillInStackTrace());
        }
        return -1;
    }

    @Override
    public List<NetworkRequest> getRequestsNotInProgress(int count) {
        List<NetworkRequest> list;
        try {
            NetworkRequest[] requests = getNetworkRequestDao().getRequestsNotInProgress(count);
            // As with getAllItems, the result is a fixed-size view over the DAO's array.
            return Arrays.asList(requests);
        } catch (Exception e) {
            Log.e(TAG, " SQLiteItemStore getRequestsNotInProgress exception: " + e.fillInStackTrace());
            list = new ArrayList<>();
        }
        return list;
    }
}
