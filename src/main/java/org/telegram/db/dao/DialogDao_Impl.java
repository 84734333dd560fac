/*
 * Implements DialogDao on top of a RoomDatabase by running fixed SQL against the dialogs table.
 * The constructor builds the insertion and deletion adapters and the two shared update statements
 * once. Each write method wraps its one adapter or statement call in a transaction that commits
 * only if no exception escapes. Reads either run at once on the calling thread or go to the
 * database's invalidation tracker, which reruns the query whenever the dialogs table changes and
 * publishes the rows through LiveData. Every read maps cursor rows to DialogEntity the same way,
 * turning the integer fav and hidden columns into booleans.
 */
package org.telegram.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.telegram.db.entity.DialogEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DialogDao_Impl implements DialogDao {
  // Every method runs against this database: its transactions wrap the writes and its invalidation
  // tracker drives the LiveData reads.
  private final RoomDatabase __db;

  // Shared by insert and insertDialogs, so single and bulk inserts use the same SQL and binding.
  private final EntityInsertionAdapter<DialogEntity> __insertionAdapterOfDialogEntity;

  // Shared by delete and deleteDialogs; it matches rows by id alone, so the entity's other fields
  // play no part in which row goes.
  private final EntityDeletionOrUpdateAdapter<DialogEntity> __deletionAdapterOfDialogEntity;

  // Must be taken with acquire and handed back with release around each use, as updateHidden does.
  private final SharedSQLiteStatement __preparedStmtOfUpdateHidden;

  // Follows the same acquire and release rule as the hidden statement, used by updateFav.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFav;

  public DialogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDialogEntity = new EntityInsertionAdapter<DialogEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 passes through nullif and reaches the table as NULL rather than 0, and OR
        // REPLACE overwrites any row that conflicts on a key instead of failing.
        return "INSERT OR REPLACE INTO `dialogs` (`id`,`account`,`did`,`fav`,`hidden`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DialogEntity value) {
        // Binding order must match the column list in the SQL above: id, account, did, fav,
        // hidden.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.account);
        stmt.bindLong(3, value.did);
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0, the values the fav
        // = 1 and hidden = 1 queries look for.
        _tmp = value.fav ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.hidden ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__deletionAdapterOfDialogEntity = new EntityDeletionOrUpdateAdapter<DialogEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so deleting an entity whose id matches no row removes nothing and
        // raises no error.
        return "DELETE FROM `dialogs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DialogEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    new EntityDeletionOrUpdateAdapter<DialogEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `dialogs` SET `id` = ?,`account` = ?,`did` = ?,`fav` = ?,`hidden` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DialogEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.account);
        stmt.bindLong(3, value.did);
        final int _tmp;
        _tmp = value.fav ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.hidden ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        stmt.bindLong(6, value.id);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from dialogs";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from dialogs WHERE id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from dialogs WHERE did = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHidden = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are filled in order by updateHidden: the new flag, then did, then account.
        final String _query = "UPDATE dialogs SET hidden = ? WHERE did = ? AND account = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFav = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are filled in order by updateFav: the new flag, then did, then account.
        final String _query = "UPDATE dialogs SET fav = ? WHERE did = ? AND account = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE dialogs SET fav = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(DialogEntity dialogEntity) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful must come before endTransaction for the insert to commit; if the
    // adapter throws, the finally block ends the transaction without that mark and it rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDialogEntity.insert(dialogEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDialogs(List<DialogEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure on any element rolls back the
      // rows already inserted from it.
      __insertionAdapterOfDialogEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DialogEntity dialogEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete-by-id statement for this one entity.
      __deletionAdapterOfDialogEntity.handle(dialogEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDialogs(List<DialogEntity> dialogEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its id inside the one transaction; an empty list commits without
      // touching the table.
      __deletionAdapterOfDialogEntity.handleMultiple(dialogEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateHidden(long did, int account, boolean is_hide) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; it is released in the finally block below, so it is
    // returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHidden.acquire();
    int _argIndex = 1;
    final int _tmp;
    // The flag is stored as an integer, so true writes 1 and false writes 0 into hidden.
    _tmp = is_hide ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, did);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, account);
    __db.beginTransaction();
    try {
      // Changes every row matching both did and account; when none match, zero rows change and no
      // error occurs.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release follows endTransaction so the statement goes back only after the write has been
      // committed or rolled back.
      __preparedStmtOfUpdateHidden.release(_stmt);
    }
  }

  @Override
  public void updateFav(long did, int account, boolean is_favorite) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFav.acquire();
    int _argIndex = 1;
    final int _tmp;
    // The flag is stored as an integer, so true writes 1 and false writes 0 into fav.
    _tmp = is_favorite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, did);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, account);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the borrowed statement whether or not the update succeeded.
      __preparedStmtOfUpdateFav.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DialogEntity>> getAllDialogs() {
    final String _sql = "SELECT * from dialogs";
    // The query takes no arguments, hence a parameter count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The dialogs table listed here is what the tracker watches; any committed write to it, such
    // as updateFav, makes the LiveData rerun call and publish a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"dialogs"}, false, new Callable<List<DialogEntity>>() {
      @Override
      public List<DialogEntity> call() throws Exception {
        // Runs the query each time the tracker asks for fresh data, not just once.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the mapping does not depend on the column
          // order of SELECT *.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          // Sized to the row count so adding every row never regrows the list; with no rows the
          // result is an empty list, not null.
          final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DialogEntity _item;
            final int _tmpAccount;
            _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
            final long _tmpDid;
            _tmpDid = _cursor.getLong(_cursorIndexOfDid);
            final boolean _tmpFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFav);
            // Any nonzero value counts as true, so a stored 2 would read as fav = true just like
            // 1.
            _tmpFav = _tmp != 0;
            final boolean _tmpHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_1 != 0;
            // The constructor takes no id, so the id is read separately and assigned right after
            // construction.
            _item = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      // The statement must outlive every rerun of call, so it is released only when the callable
      // itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<DialogEntity>> getAllDialogsByAccount(int account) {
    final String _sql = "SELECT * from dialogs WHERE account = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The account is the only placeholder, so it takes index 1.
    _statement.bindLong(_argIndex, account);
    // Watches the whole dialogs table, so a change to any account's rows also reruns this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"dialogs"}, false, new Callable<List<DialogEntity>>() {
      @Override
      public List<DialogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DialogEntity _item;
            final int _tmpAccount;
            _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
            final long _tmpDid;
            _tmpDid = _cursor.getLong(_cursorIndexOfDid);
            final boolean _tmpFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFav);
            _tmpFav = _tmp != 0;
            final boolean _tmpHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_1 != 0;
            _item = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<DialogEntity> getAllDialogsByAccountSync(int account) {
    final String _sql = "SELECT * from dialogs WHERE account = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, account);
    // Runs on the caller's thread and returns a snapshot that does not update later.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DialogEntity _item;
        final int _tmpAccount;
        _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
        final long _tmpDid;
        _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        final boolean _tmpHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp_1 != 0;
        _item = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData reads, this statement serves one query, so it is released at once with
      // the cursor.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DialogEntity>> getAllFavs() {
    final String _sql = "SELECT * FROM dialogs WHERE fav = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Rows count as favourites only when fav is exactly 1, the value the insert and update code
    // writes for true.
    return __db.getInvalidationTracker().createLiveData(new String[]{"dialogs"}, false, new Callable<List<DialogEntity>>() {
      @Override
      public List<DialogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DialogEntity _item;
            final int _tmpAccount;
            _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
            final long _tmpDid;
            _tmpDid = _cursor.getLong(_cursorIndexOfDid);
            final boolean _tmpFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFav);
            _tmpFav = _tmp != 0;
            final boolean _tmpHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_1 != 0;
            _item = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<DialogEntity>> getAllHidden() {
    final String _sql = "SELECT * FROM dialogs WHERE hidden = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Rows count as hidden only when hidden is exactly 1, the value the insert and update code
    // writes for true.
    return __db.getInvalidationTracker().createLiveData(new String[]{"dialogs"}, false, new Callable<List<DialogEntity>>() {
      @Override
      public List<DialogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DialogEntity _item;
            final int _tmpAccount;
            _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
            final long _tmpDid;
            _tmpDid = _cursor.getLong(_cursorIndexOfDid);
            final boolean _tmpFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFav);
            _tmpFav = _tmp != 0;
            final boolean _tmpHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_1 != 0;
            _item = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public DialogEntity getDialogByDidAndAccount(long did, int account) {
    final String _sql = "SELECT * FROM dialogs WHERE did LIKE ? AND account = ? LIMIT 1";
    // Two placeholders, filled in order: did at index 1, account at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, did);
    _argIndex = 2;
    _statement.bindLong(_argIndex, account);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final DialogEntity _result;
      // moveToFirst returns false on an empty result, and that case returns null instead of an
      // entity.
      if(_cursor.moveToFirst()) {
        final int _tmpAccount;
        _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
        final long _tmpDid;
        _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        final boolean _tmpHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp_1 != 0;
        _result = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      // At most one row is read because the SQL ends with LIMIT 1.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<DialogEntity> loadDialog(long did) {
    final String _sql = "select * from dialogs where did = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, did);
    // The query filters on did alone, with no account condition, so when several accounts hold
    // rows with the same did this publishes whichever row the cursor returns first.
    return __db.getInvalidationTracker().createLiveData(new String[]{"dialogs"}, false, new Callable<DialogEntity>() {
      @Override
      public DialogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final DialogEntity _result;
          // With no matching row the LiveData publishes null, and it publishes again once the
          // tracker sees a change to dialogs.
          if(_cursor.moveToFirst()) {
            final int _tmpAccount;
            _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
            final long _tmpDid;
            _tmpDid = _cursor.getLong(_cursorIndexOfDid);
            final boolean _tmpFav;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFav);
            _tmpFav = _tmp != 0;
            final boolean _tmpHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_1 != 0;
            _result = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.id = _tmpId;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up by the row id, not by did as loadDialog does, and returns null when no row has that
  // id.
  @Override
  public DialogEntity loadDialogSync(long id) {
    final String _sql = "select * from dialogs where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The guard comes after binding but before the query, so a misuse fails before any database
    // work begins.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfFav = CursorUtil.getColumnIndexOrThrow(_cursor, "fav");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final DialogEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpAccount;
        _tmpAccount = _cursor.getInt(_cursorIndexOfAccount);
        final long _tmpDid;
        _tmpDid = _cursor.getLong(_cursorIndexOfDid);
        final boolean _tmpFav;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFav);
        _tmpFav = _tmp != 0;
        final boolean _tmpHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp_1 != 0;
        _result = new DialogEntity(_tmpAccount,_tmpDid,_tmpFav,_tmpHidden);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor closes before the statement is released, both inside finally so neither leaks
      // when reading the row throws.
      _statement.release();
    }
  }
}
