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
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cpd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `convertUrl` TEXT NOT NULL, `eventTime` INTEGER NOT NULL, `uploadState` INTEGER NOT NULL, `time` INTEGER NOT NULL, `url` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '706221a6f0eab4407d82affed23bdca9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `cpd`");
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
        final HashMap<String, TableInfo.Column> _columnsCpd = new HashMap<String, TableInfo.Column>(6);
        _columnsCpd.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCpd.put("convertUrl", new TableInfo.Column("convertUrl", "TEXT", true, 0, null, 1));
        _columnsCpd.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, 1));
        _columnsCpd.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
        _columnsCpd.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsCpd.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCpd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCpd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCpd = new TableInfo("cpd", _columnsCpd, _foreignKeysCpd, _indicesCpd);
        final TableInfo _existingCpd = TableInfo.read(_db, "cpd");
        if (! _infoCpd.equals(_existingCpd)) {
          return new RoomOpenHelper.ValidationResult(false, "cpd(com.vivo.childrenmode.bean.CpdInfo).\n"
                  + " Expected:\n" + _infoCpd + "\n"
                  + " Found:\n" + _existingCpd);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "706221a6f0eab4407d82affed23bdca9", "3fdbc5c74ef033151c89344db218745b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cpd");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cpd`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CpdInfoDao getCpdInfoDao() {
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
