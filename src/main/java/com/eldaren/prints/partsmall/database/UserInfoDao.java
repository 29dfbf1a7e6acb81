/*
 * Stores the signed-in user's profile (phone, name, avatar, email) in t_user_info, keyed by the
 * uid from AppPreferences rather than any uid on the passed object. save checks exists and then
 * either inserts or calls update, and findCurrentUser reads the row back for that same uid.
 */
package com.eldaren.prints.partsmall.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;

public class UserInfoDao extends BaseDao {

    public UserInfoDao(DatabaseHelper helper) {
        database = helper.getWritableDatabase();
    }

    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("t_user_info").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY,");
        sb.append("uid").append(" INTEGER,");
        sb.append("phone").append(" TEXT,");
        sb.append("name").append(" TEXT,");
        sb.append("avatar").append(" TEXT,");
        sb.append("email").append(" TEXT");
        sb.append(");");
        return sb.toString();
    }

    /**
     * Returns the first row for the current uid as a MineInfo, or null when none exists; the
     * avatar column is read through setAv, mirroring getAv in save.
     */
    public MineInfo findCurrentUser() {
        MineInfo user = null;
        int uid = AppPreferences.getInstance().getUid();
        Cursor cursor = database.query("t_user_info", null, "uid = ?", new String[]{String.valueOf(uid)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                user = new MineInfo();
                user.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setAv(cursor.getString(cursor.getColumnIndex("avatar")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return user;
    }

    public boolean exists(int uid) {
        boolean exists = false;
        Cursor cursor = database.query("t_user_info", null, "uid = ?", new String[]{String.valueOf(uid)}, null, null, null);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns 0 for a null user, the new row id (or -1 on insert failure) when inserting, or the
     * count of updated rows when the row exists, so the result has two meanings.
     */
    public long save(MineInfo user) {
        long id = 0;
        if (user == null) {
            return id;
        }
        int uid = AppPreferences.getInstance().getUid();
        boolean exists = exists(uid);
        ContentValues cv = new ContentValues();
        // uid is added only for an insert; on update it is the WHERE key and stays unchanged.
        if (!exists) {
            cv.put("uid", uid);
        }
        cv.put("phone", user.getPhone());
        cv.put("name", user.getName());
        cv.put("avatar", user.getAv());
        cv.put("email", user.getEmail());
        if (exists) {
            id = update(user, cv, uid);
        } else {
            id = database.insert("t_user_info", null, cv);
        }
        return id;
    }

    /**
     * user is only null-checked; the written values come entirely from cv. Returns -1 for null
     * input, otherwise the number of rows changed.
     */
    public int update(MineInfo user, ContentValues cv, int uid) {
        int rows = -1;
        if (user == null || cv == null) {
            return rows;
        }
        rows = database.update("t_user_info", cv, "uid = ?", new String[]{String.valueOf(uid)});
        return rows;
    }
}
