/*
 * Room queries on the ItemStore table, reading oldest first by timeStamp. Inserting an item with
 * an existing key replaces the row.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Room DAO of the ItemStore table (implemented by ItemDao_Impl).
 */
@Dao
public interface ItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Item item);

    @Delete
    int deleteItems(Item... item);

    @Query("DELETE FROM ItemStore")
    int purgeAll();

    /**
     * Removes the one row with the smallest timeStamp. On an empty table it deletes nothing and
     * returns 0.
     */
    @Query("DELETE From ItemStore WHERE uniqueId IN (SELECT uniqueId FROM ItemStore ORDER BY timeStamp LIMIT 1)")
    int deleteOldestItem();

    @Query("SELECT COUNT(uniqueId) FROM ItemStore")
    int getOverallItemCount();

    /**
     * maxItems caps the batch: with 3 rows and a limit of 10, all 3 are returned.
     */
    @Query("SELECT * FROM ItemStore ORDER BY timeStamp ASC LIMIT :maxItems")
    Item[] getAllItems(int maxItems);

    @Query("SELECT * FROM ItemStore ORDER BY timeStamp ASC")
    Item[] getAllItems();
}
