/*
 * Builds the SQLite layer for a database with one table, cpd_info, at schema version 1. On open,
 * RoomOpenHelper creates the table or checks it against the expected columns, and it relays
 * create, open and destructive-migration events to the registered callbacks. The invalidation
 * tracker watches cpd_info so observers of that table are told when it changes. clearAllTables
 * empties the table and compacts the file. The DAO is built lazily, once per database instance.
 */
package com.vivo.childrenmode.bean;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.vivo.childrenmode.manager.CpdInfoDao;
import com.vivo.childrenmode.manager.CpdInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CpdDataBase_Impl extends CpdDataBase {
  private volatile CpdInfoDao _cpdInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here is the schema version; the two strings after the delegate are the identity
    // hash and a legacy hash, which Room compares with what room_master_table holds.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the AUTOINCREMENT primary key, so inserted rows get increasing ids; all five
        // columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cpd_info` (`time` INTEGER NOT NULL, `url` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_time` INTEGER NOT NULL, `upload_state` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash; it must match the hash passed to RoomOpenHelper or Room
        // reports a schema mismatch on open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e834dd019fc8b43d90b9dd7b6629b316')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only for destructive migration; callbacks are told after the table is gone, so they
        // see an empty schema.
        _db.execSQL("DROP TABLE IF EXISTS `cpd_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is set up, so the tracker and later queries use
        // this open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes name, SQL type, not-null flag and primary key position; only id has
        // position 1 and the others have 0, which matches the single-column key in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsCpdInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsCpdInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsCpdInfo.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsCpdInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCpdInfo.put("event_time", new TableInfo.Column("event_time", "INTEGER", true, 0, null, 1));
        _columnsCpdInfo.put("upload_state", new TableInfo.Column("upload_state", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCpdInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCpdInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCpdInfo = new TableInfo("cpd_info", _columnsCpdInfo, _foreignKeysCpdInfo, _indicesCpdInfo);
        final TableInfo _existingCpdInfo = TableInfo.read(_db, "cpd_info");
        // Any difference fails validation, for example an extra column or a nullable url; the
        // message lists the expected and found schemas side by side.
        if (! _infoCpdInfo.equals(_existingCpdInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "cpd_info(com.vivo.childrenmode.bean.CpdInfo).\n"
                  + " Expected:\n" + _infoCpdInfo + "\n"
                  + " Found:\n" + _existingCpdInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "e834dd019fc8b43d90b9dd7b6629b316", "821701550d5aaf851a9df72c5de305db");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so cpd_info is the only table tracked for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cpd_info");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so observers see a single change.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cpd_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves WAL pages into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CpdInfoDao getCpdInfoDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock, and the second
    // check inside the lock stops two threads from each building a DAO.
    if (_cpdInfoDao != null) {
      return _cpdInfoDao;
    } else {
      synchronized(this) {
        if(_cpdInfoDao == null) {
          _cpdInfoDao = new CpdInfoDaoImpl(this);
        }
        return _cpdInfoDao;
      }
    }
  }
}
