/*
 * A dialogs row holding favourite and hidden flags for an account and dialog id. The constructor
 * leaves id at 0 so Room numbers the row on insert.
 */
package org.telegram.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "dialogs")
public class DialogEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public int account;

    public long did;

    public boolean fav;

    public boolean hidden;

    public DialogEntity(int account, long did, boolean fav, boolean hidden) {
        this.account = account;
        this.did = did;
        this.fav = fav;
        this.hidden = hidden;
    }
}
