/*
 * Room access to the NetworkRequestStore table: insert-or-replace by key, update, delete, and
 * selection of batches to dispatch.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Room DAO of the NetworkRequestStore table (implemented by NetworkRequestDao_Impl).
 */
@Dao
public interface NetworkRequestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNetworkRequest(NetworkRequest networkRequest);

    @Delete
    int deleteNetworkRequests(NetworkRequest... networkRequests);

    @Update
    void updateNetworkRequest(NetworkRequest networkRequest);

    @Query("DELETE From NetworkRequestStore WHERE id IN (SELECT id FROM NetworkRequestStore ORDER BY timeStamp LIMIT 1)")
    int deleteOldestNetworkRequest();

    /**
     * Skips rows marked in progress. Returns the earliest retryTime first, with ties going to the
     * older timeStamp. With a limit of 5 and 3 idle rows, 3 come back.
     */
    @Query("SELECT * FROM NetworkRequestStore WHERE dispatchInProgress == 0 ORDER BY retryTime , timeStamp ASC LIMIT :itemsPerDispatch")
    NetworkRequest[] getRequestsNotInProgress(int itemsPerDispatch);
}
