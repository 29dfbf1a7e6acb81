/*
 * Stores, per logged-in user, the keys of messages (sequence, group type and group id) in
 * t_at_msg. Each method here that reads or writes rows uses the uid from AppPreferences at call
 * time, so these methods only touch rows of the current user. saveIfAbsent calls exists before
 * insert, because the table has no unique constraint on these columns. findBySession reads one
 * session's keys in sequence order.
 */
package com.eldaren.prints.partsmall.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldaren.prints.partsmall.entity.chat.AtMsgModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AtMsgDao extends BaseDao {
    /** android数据库操作类 */
    private SQLiteDatabase db;

    public AtMsgDao(DatabaseHelper dbHelper) {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * _id autoincrements, so row ids are never reused. LONG gets SQLite's NUMERIC affinity, which
     * still stores whole numbers as integers.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("t_at_msg").append(
                " (");
        sb.append("_id").append(" INTEGER PRIMARY KEY autoincrement,");
        sb.append("current_uid").append(" INTEGER,");
        sb.append("msg_seq").append(" LONG,");
        sb.append("g_type").append(" INTEGER,");
        sb.append("g_id").append(" INTEGER");
        sb.append(");");
        return sb.toString();
    }

    /**
     * Returns true if the row was already present or the insert gave a positive row id. It returns
     * false for a null msg or when insert reports -1.
     */
    public boolean saveIfAbsent(AtMsgModel msg) {
        boolean ret = false;
        if (msg != null) {
            if (exists(msg)) {
                ret = true;
            } else {
                long rowId = insert(msg);
                if (rowId > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Only the count of matching rows is used, and the cursor is closed before the count is
     * tested. The four values are bound as strings to the ? placeholders.
     */
    public boolean exists(AtMsgModel msg) {
        boolean ret = false;
        if (msg != null) {
            int currentUid = AppPreferences.getInstance().getUid();
            long seq = msg.getSeq();
            int gType = msg.getgType();
            int gId = msg.getgId();
            Cursor c = db.query("t_at_msg", null,
                    "current_uid" + " = ? AND "
                            + "msg_seq" + " = ? AND "
                            + "g_type" + " = ? AND " + "g_id"
                            + " = ? ",
                    new String[]{
                            String.valueOf(currentUid),
                            String.valueOf(seq),
                            String.valueOf(gType),
                            String.valueOf(gId)},
                    null, null, null);
            if (c != null) {
                int recCount = c.getCount();
                c.close();
                if (recCount > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Returns -1 for a null msg, the same value SQLiteDatabase.insert returns on failure, so
     * saveIfAbsent treats both as not saved.
     */
    private long insert(AtMsgModel msg) {
        long rowId = -1;
        if (msg != null) {
            ContentValues values = new ContentValues();
            values.put("current_uid",
                    AppPreferences.getInstance().getUid());
            values.put("msg_seq", msg.getSeq());
            values.put("g_type", msg.getgType());
            values.put("g_id", msg.getgId());
            rowId = db
                    .insert("t_at_msg", null, values);
        }
        return rowId;
    }

    /**
     * Returns the number of rows deleted, or 0 when none matched the current user and key.
     */
    public int delete(long msgSeq, int gType,int gid) {
        int currentUid = AppPreferences.getInstance().getUid();
        return db.delete("t_at_msg",
                "current_uid" + " = ? AND "
                        + "msg_seq" + " = ? AND "
                        + "g_type" + " = ? AND " + "g_id"
                        + " = ? ",
                new String[]{
                        String.valueOf(currentUid),
                        String.valueOf(msgSeq),
                        String.valueOf(gType),
                        String.valueOf(gid)});
    }



    /**
     * Returns an empty list when nothing matches, and null only if the query yields no cursor.
     * Models carry seq, type and id but not current_uid.
     */
    public List<AtMsgModel> findBySession(int sessionType,int sessionId) {
        List<AtMsgModel> ret = null;
        int currentUid = AppPreferences.getInstance().getUid();
        Cursor c = db.query("t_at_msg",
                null, "current_uid" + " = ? AND " + "g_type"
                        + " = ? AND " + "g_id" + " = ?",
                new String[]{String.valueOf(currentUid), String.valueOf(sessionType), String.valueOf(sessionId)},
                null, null,
                "msg_seq" + " ASC");
        if (c != null) {
            ret = new ArrayList<>();
            while (c.moveToNext()) {
                AtMsgModel model = new AtMsgModel();
                // Columns are looked up by name because the null projection selects every column.
                model.setSeq(c.getLong(c.getColumnIndex("msg_seq")));
                model.setgType(c.getInt(c.getColumnIndex("g_type")));
                model.setgId(c.getInt(c.getColumnIndex("g_id")));
                ret.add(model);
            }
            c.close();
        }
        return ret;
    }
}
