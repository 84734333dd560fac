/*
 * Concrete Room database for the dialogs table. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops, validates and opens the schema at version 1, createInvalidationTracker
 * watches the dialogs table, and dialogDao hands out one shared DialogDao_Impl. Room calls
 * createOpenHelper and createInvalidationTracker while it builds the database. onOpen then records
 * the live database and starts the tracker before any registered callback runs.
 */
package org.telegram.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.telegram.db.dao.DialogDao;
import org.telegram.db.dao.DialogDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlusRoomDatabase_Impl extends PlusRoomDatabase {
  // Created lazily, once, in dialogDao(). It is volatile so a thread that skips the lock still
  // sees a fully built object.
  private volatile DialogDao _dialogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeated run harmless. The room_master_table row stores the
        // schema's identity hash, which Room compares on later opens to detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dialogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account` INTEGER NOT NULL, `did` INTEGER NOT NULL, `fav` INTEGER NOT NULL, `hidden` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c1c9e2d4f0b3a5e8d7f1a2b3c4d5e6f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `dialogs`");
        // Registered callbacks are told of the destructive migration only after the table is gone.
        // With no callbacks registered, the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is recorded and the tracker initialised first, so a callback that queries
        // through Room finds them ready.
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
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of dialogs: every column is INTEGER NOT NULL, id is
        // primary-key position 1 and the others are 0, and there are no defaults, foreign keys or
        // indices. TableInfo.read gets the real table, and any mismatch fails the open with both
        // shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsDialogs = new HashMap<String, TableInfo.Column>(5);
        _columnsDialogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("account", new TableInfo.Column("account", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("did", new TableInfo.Column("did", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("fav", new TableInfo.Column("fav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDialogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDialogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDialogs = new TableInfo("dialogs", _columnsDialogs, _foreignKeysDialogs, _indicesDialogs);
        final TableInfo _existingDialogs = TableInfo.read(_db, "dialogs");
        if (! _infoDialogs.equals(_existingDialogs)) {
          return new RoomOpenHelper.ValidationResult(false, "dialogs(org.telegram.db.entity.DialogEntity).\n"
                  + " Expected:\n" + _infoDialogs + "\n"
                  + " Found:\n" + _existingDialogs);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c1c9e2d4f0b3a5e8d7f1a2b3c4d5e6f", "0f2e4d6c8b1a3f5e7d9c0b2a4f6e8d1c");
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
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dialogs");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming are blocking I/O, so calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dialogs`");
      super.setTransactionSuccessful();
    } finally {
      // These steps run whether or not the delete succeeded. The checkpoint folds the WAL back
      // into the main file. VACUUM, which SQLite refuses inside a transaction, runs only when no
      // outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DialogDao dialogDao() {
    // The unlocked read serves the common case. The synchronized re-check stops two threads from
    // each building a DAO.
    if (_dialogDao != null) {
      return _dialogDao;
    } else {
      synchronized(this) {
        if(_dialogDao == null) {
          _dialogDao = new DialogDao_Impl(this);
        }
        return _dialogDao;
      }
    }
  }
}
