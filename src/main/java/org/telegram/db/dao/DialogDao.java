/*
 * Declares the Room data-access operations for the dialogs table. They cover replacing inserts,
 * deletes by entity, reads by account, by fav or hidden flag and by key, and in-place updates of
 * the fav and hidden flags. Reads come either as LiveData that refreshes when the table changes or
 * as plain results computed on the calling thread.
 */
package org.telegram.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import org.telegram.db.entity.DialogEntity;

@Dao
public interface DialogDao {

    /**
     * A row whose key already exists is replaced rather than rejected, so this doubles as an
     * upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DialogEntity dialogEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDialogs(List<DialogEntity> entities);

    @Delete
    void delete(DialogEntity dialogEntity);

    @Delete
    void deleteDialogs(List<DialogEntity> dialogEntity);

    @Query("SELECT * from dialogs")
    LiveData<List<DialogEntity>> getAllDialogs();

    @Query("SELECT * from dialogs WHERE account = :account")
    LiveData<List<DialogEntity>> getAllDialogsByAccount(int account);

    /**
     * Returns the same rows as getAllDialogsByAccount but directly, blocking the caller until the
     * query ends.
     */
    @Query("SELECT * from dialogs WHERE account = :account")
    List<DialogEntity> getAllDialogsByAccountSync(int account);

    //@formatter:off

    @Query("UPDATE dialogs SET hidden = :is_hide WHERE did = :did AND account = :account")
    void updateHidden(long did, int account, boolean is_hide);

    @Query("UPDATE dialogs SET fav = :is_favorite WHERE did = :did AND account = :account")
    void updateFav(long did, int account, boolean is_favorite);

    //@formatter:on

    @Query("select * from dialogs where did = :did")
    LiveData<DialogEntity> loadDialog(long did);

    @Query("select * from dialogs where id = :id")
    DialogEntity loadDialogSync(long id);

    @Query("SELECT * FROM dialogs WHERE fav = 1")
    LiveData<List<DialogEntity>> getAllFavs();

    @Query("SELECT * FROM dialogs WHERE hidden = 1")
    LiveData<List<DialogEntity>> getAllHidden();

    /**
     * Yields null when the account has no matching row.
     */
    @Query("SELECT * FROM dialogs WHERE did LIKE :did AND account = :account LIMIT 1")
    DialogEntity getDialogByDidAndAccount(long did, int account);

}
