/*
 * Room database for SQLiteItemStore: it builds the open helper that creates, validates and opens
 * the SQLite file, registers both tables for change tracking, and hands out the two DAOs. On first
 * creation the delegate creates ItemStore, NetworkRequestStore and Room's master table holding the
 * schema identity hash. After a migration it compares each table's actual layout with the expected
 * one and throws on any difference. clearAllTables empties both tables in one transaction and then
 * reclaims file space. The DAO getters build each DAO at most once per database instance.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class SQLiteItemStore_Impl extends SQLiteItemStore {
  // volatile makes the lock-free first read in getItemStoreDao safe: a thread that sees a non-null
  // value also sees a fully constructed DAO.
  private volatile ItemDao _itemDao;

  private volatile NetworkRequestDao _networkRequestDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 2; the two hash strings after it are the identity and
    // legacy hashes that RoomOpenHelper compares against the hash stored in room_master_table when
    // an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uniqueId is the primary key and the only required text column; objectSize is the column
        // getCurrentItemStoreSize sums.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemStore` (`object` TEXT, `uniqueId` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `objectSize` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        // id is the primary key; every column here must match validateMigration's expected set
        // exactly, or opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NetworkRequestStore` (`id` TEXT NOT NULL, `url` TEXT, `method` INTEGER NOT NULL, `payload` BLOB, `headers` TEXT, `queryParams` TEXT, `retryCount` INTEGER NOT NULL, `dispatchInProgress` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `objectSize` INTEGER NOT NULL, `retryTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single master row, overwriting any earlier hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eba4733c6349ae049b4f663a280035db\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `ItemStore`");
        _db.execSQL("DROP TABLE IF EXISTS `NetworkRequestStore`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracking are set up before the registered
        // callbacks run, so a callback that queries or observes through Room finds them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, type, not-null flag and primary-key position; the 1 on uniqueId
        // marks it as the first and only key column.
        final HashMap<String, TableInfo.Column> _columnsItemStore = new HashMap<String, TableInfo.Column>(4);
        _columnsItemStore.put("object", new TableInfo.Column("object", "TEXT", false, 0));
        _columnsItemStore.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1));
        _columnsItemStore.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        _columnsItemStore.put("objectSize", new TableInfo.Column("objectSize", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemStore = new TableInfo("ItemStore", _columnsItemStore, _foreignKeysItemStore, _indicesItemStore);
        final TableInfo _existingItemStore = TableInfo.read(_db, "ItemStore");
        // TableInfo equality covers columns, foreign keys and indices, so a column that a
        // migration added, dropped, renamed or retyped makes this throw with both layouts in the
        // message.
        if (! _infoItemStore.equals(_existingItemStore)) {
          throw new IllegalStateException("Migration didn't properly handle ItemStore(com.intuit.utilities.components.reliabletransmission.Item).\n"
                  + " Expected:\n" + _infoItemStore + "\n"
                  + " Found:\n" + _existingItemStore);
        }
        final HashMap<String, TableInfo.Column> _columnsNetworkRequestStore = new HashMap<String, TableInfo.Column>(11);
        _columnsNetworkRequestStore.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsNetworkRequestStore.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsNetworkRequestStore.put("method", new TableInfo.Column("method", "INTEGER", true, 0));
        _columnsNetworkRequestStore.put("payload", new TableInfo.Column("payload", "BLOB", false, 0));
        _columnsNetworkRequestStore.put("headers", new TableInfo.Column("headers", "TEXT", false, 0));
        _columnsNetworkRequestStore.put("queryParams", new TableInfo.Column("queryParams", "TEXT", false, 0));
        _columnsNetworkRequestStore.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0));
        _columnsNetworkRequestStore.put("dispatchInProgress", new TableInfo.Column("dispatchInProgress", "INTEGER", true, 0));
        _columnsNetworkRequestStore.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsNetworkRequestStore.put("objectSize", new TableInfo.Column("objectSize", "INTEGER", true, 0));
        _columnsNetworkRequestStore.put("retryTime", new TableInfo.Column("retryTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkRequestStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkRequestStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkRequestStore = new TableInfo("NetworkRequestStore", _columnsNetworkRequestStore, _foreignKeysNetworkRequestStore, _indicesNetworkRequestStore);
        final TableInfo _existingNetworkRequestStore = TableInfo.read(_db, "NetworkRequestStore");
        if (! _infoNetworkRequestStore.equals(_existingNetworkRequestStore)) {
          throw new IllegalStateException("Migration didn't properly handle NetworkRequestStore(com.intuit.utilities.components.reliabletransmission.NetworkRequest).\n"
                  + " Expected:\n" + _infoNetworkRequestStore + "\n"
                  + " Found:\n" + _existingNetworkRequestStore);
        }
      }
    }, "eba4733c6349ae049b4f663a280035db", "125ebc35fb952601e642f9b300190d2d");
    // The file name comes from the builder configuration, and the factory it carries creates the
    // actual helper around this callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both table names are tracked so that observers of either table are notified when rows
    // change.
    return new InvalidationTracker(this, "ItemStore","NetworkRequestStore");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ItemStore`");
      _db.execSQL("DELETE FROM `NetworkRequestStore`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Running in finally means the checkpoint happens even when a delete throws; a full WAL
      // checkpoint writes logged pages back into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an enclosing
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ItemDao getItemStoreDao() {
    // The fast path avoids locking once the DAO exists.
    if (_itemDao != null) {
      return _itemDao;
    } else {
      synchronized(this) {
        // The second check inside the lock stops two threads that both saw null from building two
        // DAOs.
        if(_itemDao == null) {
          _itemDao = new ItemDao_Impl(this);
        }
        return _itemDao;
      }
    }
  }

  @Override
  public NetworkRequestDao getNetworkRequestDao() {
    if (_networkRequestDao != null) {
      return _networkRequestDao;
    } else {
      synchronized(this) {
        if(_networkRequestDao == null) {
          _networkRequestDao = new NetworkRequestDao_Impl(this);
        }
        return _networkRequestDao;
      }
    }
  }
}
