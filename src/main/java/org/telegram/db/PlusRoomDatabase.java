/*
 * Room database named "plus" that holds one table of per-account dialog flags. It is reached
 * through a lazily built, process-wide instance, and its dialogDao() gives access to that table.
 */
package org.telegram.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import org.telegram.db.dao.DialogDao;
import org.telegram.db.entity.DialogEntity;
import org.telegram.messenger.ApplicationLoader;

@Database(entities = {DialogEntity.class}, version = 1, exportSchema = false)
public abstract class PlusRoomDatabase extends RoomDatabase {

    private static volatile PlusRoomDatabase INSTANCE;

    public abstract DialogDao dialogDao();

    // Double-checked locking on the volatile field builds the database once, on the first call.
    // ApplicationLoader.onCreate must already have set applicationContext.
    public static PlusRoomDatabase getDatabase() {
        if (INSTANCE == null) {
            synchronized (PlusRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(ApplicationLoader.applicationContext, PlusRoomDatabase.class, "plus").build();
                }
            }
        }
        return INSTANCE;
    }
}
