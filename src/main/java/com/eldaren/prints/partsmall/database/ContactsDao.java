/*
 * Reads contact details for the logged-in user from t_contacts_info and supplies that table's
 * definition to DatabaseHelper.onCreate. findByUid matches a row on the current uid from
 * AppPreferences and the given contact uid, then maps it to a MineInfo.
 */
package com.eldaren.prints.partsmall.database;

import android.database.Cursor;

import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;

public class ContactsDao extends BaseDao {

    /**
     * getWritableDatabase opens or creates the file, and runs DatabaseHelper.onCreate the first
     * time.
     */
    public ContactsDao(DatabaseHelper dbHelper) {
        database = dbHelper.getWritableDatabase();
    }

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("t_contacts_info").append(
                " (");
        // Without AUTOINCREMENT, SQLite may reuse the ids of deleted rows.
        sb.append("_id").append(" INTEGER PRIMARY KEY,");
        sb.append("current_uid").append(" INTEGER,");
        sb.append("uid").append(" INTEGER,");
        sb.append("name").append(" TEXT,");
        sb.append("avatar").append(" TEXT,");
        sb.append("phone").append(" TEXT,");
        sb.append("email").append(" TEXT");
        sb.append(");");
        return sb.toString();
    }


    /**
     * Returns null when no row matches. If several match, only the first the cursor yields is
     * mapped. The cursor is closed on both branches.
     */
    public MineInfo findByUid(int uid) {
        MineInfo model = null;
        Cursor c = database.query("t_contacts_info", null,
                "current_uid" + " = ? AND " + "uid" + " = ?",
                new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(uid)},
                null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                model = new MineInfo();
                model.setUid(c.getInt(c.getColumnIndex("uid")));
                model.setPhone(c.getString(c.getColumnIndex("phone")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setAv(c.getString(c.getColumnIndex("avatar")));
                model.setEmail(c.getString(c.getColumnIndex("email")));
                c.close();
            } else {
                c.close();
            }
        }
        return model;
    }
}
