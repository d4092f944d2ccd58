/*
 * Room data access for the ItemStore table, which inserts, deletes, counts and reads back Item
 * rows. Each write runs inside a transaction that commits only if the statement completes. Each
 * statement or query is released in a finally block so it can be reused. Objects are stored as
 * Gson JSON text through one shared converter and are read back oldest timestamp first, with each
 * row rebuilt field by field into a new Item.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public class ItemDao_Impl implements ItemDao {
  // The insert binding and both read methods share this converter, so stored text and rebuilt
  // objects use the same Gson mapping.
  private final ItemTypeConverter itemTypeConverter = new ItemTypeConverter();

  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfItem;

  private final EntityDeletionOrUpdateAdapter deletionAdapterOfItem;

  private final SharedSQLiteStatement preparedStmtOfPurgeAll;

  private final SharedSQLiteStatement preparedStmtOfDeleteOldestItem;

  public ItemDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a constraint conflict overwrite the existing row instead of failing the
        // insert. The placeholders follow the column list: object, uniqueId, timeStamp,
        // objectSize.
        return "INSERT OR REPLACE INTO `ItemStore`(`object`,`uniqueId`,`timeStamp`,`objectSize`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        final String _tmp;
        // The object goes through Gson even when it is a String, so a String abc is stored as JSON
        // text with surrounding quotes, and reading it back with Gson yields the String again.
        _tmp = itemTypeConverter.toString(value.getObject());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getUniqueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUniqueId());
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getObjectSize());
      }
    };
    this.deletionAdapterOfItem = new EntityDeletionOrUpdateAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by uniqueId alone, so any Item carrying the same id deletes the stored
        // row whatever its other fields hold.
        return "DELETE FROM `ItemStore` WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        if (value.getUniqueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueId());
        }
      }
    };
    this.preparedStmtOfPurgeAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ItemStore";
        return _query;
      }
    };
    this.preparedStmtOfDeleteOldestItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A subquery picks the single row with the smallest timeStamp, since SQLite's DELETE does
        // not accept ORDER BY or LIMIT by default. On an empty table nothing is deleted and 0 is
        // returned.
        final String _query = "DELETE From ItemStore WHERE uniqueId IN (SELECT uniqueId FROM ItemStore ORDER BY timeStamp LIMIT 1)";
        return _query;
      }
    };
  }

  @Override
  public void insert(Item item) {
    db.beginTransaction();
    try {
      insertionAdapterOfItem.insert(item);
      // If the insert throws, this line is skipped and endTransaction rolls the insert back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int deleteItems(Item... item) {
    db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the number of rows removed, so ids with no stored row add nothing
      // to the total.
      _total += deletionAdapterOfItem.handleMultiple(item);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int purgeAll() {
    final SupportSQLiteStatement _stmt = preparedStmtOfPurgeAll.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      // The statement is released only after the transaction ends, which returns it to the shared
      // slot for the next call.
      preparedStmtOfPurgeAll.release(_stmt);
    }
  }

  @Override
  public int deleteOldestItem() {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteOldestItem.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteOldestItem.release(_stmt);
    }
  }

  @Override
  public int getOverallItemCount() {
    final String _sql = "SELECT COUNT(uniqueId) FROM ItemStore";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      int _result = 0;
      // COUNT always yields one row, but this guard keeps the result at 0 if the cursor is empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Item[] getAllItems(int maxItems) {
    // Oldest items come first and maxItems caps the count. A limit of 0 returns an empty array,
    // and in SQLite a negative limit means no cap.
    final String _sql = "SELECT * FROM ItemStore ORDER BY timeStamp ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxItems);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfObject = _cursor.getColumnIndexOrThrow("object");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfObjectSize = _cursor.getColumnIndexOrThrow("objectSize");
      // The array is sized from the cursor's row count, and the loop fills one slot per row in
      // query order.
      final Item[] _result = new Item[_cursor.getCount()];
      for(int i = 0; _cursor.moveToNext(); i++) {
        final Item _item;
        // The constructor draws a fresh random id and the current time, and both are overwritten
        // from the row below.
        _item = new Item();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfObject);
        // setObject recomputes objectSize from the deserialized object, so setObjectSize must run
        // after it to restore the stored size. Swapping the two calls would keep the recomputed
        // value.
        _item.setObject(itemTypeConverter.toObject(_tmp));
        _item.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setObjectSize(_cursor.getInt(_cursorIndexOfObjectSize));
        _result[i] = _item;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Item[] getAllItems() {
    // This uses the same row mapping as the limited variant, returning every row in timestamp
    // order.
    final String _sql = "SELECT * FROM ItemStore ORDER BY timeStamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfObject = _cursor.getColumnIndexOrThrow("object");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfObjectSize = _cursor.getColumnIndexOrThrow("objectSize");
      final Item[] _result = new Item[_cursor.getCount()];
      for(int i = 0; _cursor.moveToNext(); i++) {
        final Item _item;
        _item = new Item();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfObject);
        _item.setObject(itemTypeConverter.toObject(_tmp));
        _item.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setObjectSize(_cursor.getInt(_cursorIndexOfObjectSize));
        _result[i] = _item;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
