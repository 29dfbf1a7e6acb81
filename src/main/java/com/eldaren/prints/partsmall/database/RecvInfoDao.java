/*
 * Keeps a per-account list of conversation summaries in the SQLite table t_recv_info, one row per
 * conversation. Each row holds the last message text, the unread and mention counters, and the pin
 * and mute flags. Every query is scoped to the uid from AppPreferences, and a conversation is
 * identified by talk_type: type 1 rows match on g_type and g_id, all other types match on user_id.
 * save and updateAtMeMsgKey call find first and insert only when no row matches. The other writers
 * only change an existing row and affect nothing if none matches.
 */
package com.eldaren.prints.partsmall.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.RecvInfoModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.utils.ListUtil;
import com.eldaren.prints.partsmall.utils.LogUtil;

public class RecvInfoDao extends BaseDao {

    /**
     * Opens the writable database from the helper into the inherited database field, which every
     * method here reads and writes through.
     */
    public RecvInfoDao(DatabaseHelper helper) {
        database = helper.getWritableDatabase();
    }

    /**
     * IF NOT EXISTS makes this a no-op when the table already exists, so an existing table keeps
     * its old columns. There is no unique constraint on the conversation key columns, so keeping
     * one row per conversation relies on save checking with find before inserting.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("t_recv_info").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY,");
        sb.append("current_uid").append(" INTEGER,");
        sb.append("user_id").append(" INTEGER,");
        sb.append("talk_type").append(" INTEGER,");
        sb.append("g_type").append(" INTEGER,");
        sb.append("g_id").append(" INTEGER,");
        sb.append("avatar").append(" TEXT,");
        sb.append("name").append(" TEXT,");
        sb.append("msg_type").append(" INTEGER,");
        sb.append("read_state").append(" INTEGER,");
        sb.append("msg").append(" TEXT,");
        sb.append("un_read_count").append(" INTEGER,");
        sb.append("at_me_count").append(" INTEGER,");
        sb.append("at_me_msg_key").append(" LONG,");
        sb.append("update_time").append(" LONG,");
        sb.append("pinned_time").append(" LONG,");
        sb.append("is_pinned").append(" INTEGER,");
        sb.append("is_un_disturb").append(" INTEGER,");
        sb.append("from_type").append(" INTEGER,");
        sb.append("group_num").append(" INTEGER,");
        sb.append("is_member").append(" INTEGER,");
        sb.append("time_stamp").append(" LONG");
        sb.append(");");
        return sb.toString();
    }

    /**
     * Copies the message's summary text and time into the conversation model and then stores it; a
     * null model or message returns without writing.
     */
    public void saveMessage(RecvInfoModel riModel, MessageModel messageModel) {
        if (riModel == null || messageModel == null) {
            return;
        }
        riModel.setMsg(ListUtil.getMsgSummary(messageModel));
        riModel.setUpdateTime(messageModel.getTimestamp());
        // update_time keeps the timestamp as given, while time_stamp holds it divided by 1000 with
        // integer truncation (5500 becomes 5), so the two columns use different units.
        riModel.setTimestamp(messageModel.getTimestamp() / 1000);
        save(riModel);
    }

    /**
     * Inserts when find reports no row for this conversation under the current uid, otherwise
     * delegates to update; a null model is ignored.
     */
    public void save(RecvInfoModel model) {
        if (model == null) {
            return;
        }
        RecvInfoModel dbRiModel = find(model.getFromId(), model.getType(), model.getgType(), model.getGid());
        if (dbRiModel == null) {
            ContentValues cv = new ContentValues();
            // current_uid and the key columns are written only on insert; update never changes
            // them, so a row stays bound to the account and conversation it was created for.
            cv.put("current_uid", AppPreferences.getInstance().getUid());
            cv.put("user_id", model.getFromId());
            cv.put("talk_type", model.getType());
            cv.put("g_type", model.getgType());
            cv.put("g_id", model.getGid());
            cv.put("avatar", model.getAvatar());
            cv.put("name", model.getName());
            cv.put("msg", model.getMsg());
            cv.put("msg_type", model.getMsgType());
            cv.put("read_state", model.getIsRead());
            cv.put("un_read_count", model.getUnReadCount());
            cv.put("at_me_count", model.getAtMeCount());
            cv.put("at_me_msg_key", model.getAtMeMsgKey());
            cv.put("update_time", model.getUpdateTime());
            cv.put("pinned_time", model.getPinnedTime());
            cv.put("is_pinned", model.getIsPinned());
            cv.put("is_un_disturb", model.getIsUnDisturb());
            cv.put("from_type", model.getFromType());
            cv.put("group_num", model.getGroupNum());
            cv.put("is_member", model.getIs_member());
            cv.put("time_stamp", model.getTimestamp());
            long id = database.insert("t_recv_info", null, cv);
            // insert returns the new row id or -1 on failure; the value is only logged, so a
            // failed insert is not reported to the caller.
            LogUtil.i("", "insert id = " + id);
        } else {
            update(model);
        }
    }

    /**
     * Replaces every non-key column, including un_read_count, with the model's values, so the
     * model passed in must hold the conversation's full current state. Returns the number of rows
     * changed, 0 when no row matches, or -1 for a null model.
     */
    public int update(RecvInfoModel model) {
        int rows = -1;
        if (model == null) {
            return rows;
        }
        ContentValues cv = new ContentValues();
        cv.put("avatar", model.getAvatar());
        cv.put("name", model.getName());
        cv.put("msg", model.getMsg());
        cv.put("msg_type", model.getMsgType());
        cv.put("read_state", model.getIsRead());
        cv.put("un_read_count", model.getUnReadCount());
        cv.put("at_me_count", model.getAtMeCount());
        cv.put("at_me_msg_key", model.getAtMeMsgKey());
        cv.put("update_time", model.getUpdateTime());
        cv.put("pinned_time", model.getPinnedTime());
        cv.put("is_pinned", model.getIsPinned());
        cv.put("is_un_disturb", model.getIsUnDisturb());
        cv.put("from_type", model.getFromType());
        cv.put("group_num", model.getGroupNum());
        cv.put("is_member", model.getIs_member());
        cv.put("time_stamp", model.getTimestamp());

        // Type 1 matches on g_type and g_id and ignores user_id; every other type matches on
        // user_id and ignores the group columns. The same two WHERE clauses are repeated in the
        // methods below and must stay in step with find.
        switch (model.getType()) {
            case 1:
                rows = database.update("t_recv_info", cv,
                        "current_uid = ? AND talk_type = ? AND g_type = ? AND g_id =?",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(model.getType()), String.valueOf(model.getgType()), String.valueOf(model.getGid())});
                break;
            default:
                rows = database.update("t_recv_info", cv,
                        "current_uid = ? AND user_id=? AND talk_type = ?",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(model.getFromId()), String.valueOf(model.getType())});
                break;
        }
        return rows;
    }

    /**
     * Writes only at_me_count, leaving all other columns as stored; a null model or a missing row
     * writes nothing.
     */
    public void setAtMeCount(RecvInfoModel model, int count) {
        if (model == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("at_me_count", count);
        switch (model.getType()) {
            case 1:
                database.update("t_recv_info", cv,
                        "current_uid = ? AND talk_type = ? AND g_type = ? AND g_id =?",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(model.getType()), String.valueOf(model.getgType()), String.valueOf(model.getGid())});
                break;
            default:
                database.update("t_recv_info", cv,
                        "current_uid = ? AND user_id=? AND talk_type = ?",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(model.getFromId()), String.valueOf(model.getType())});
                break;
        }
    }

    /**
     * 清空未读消息数
     */
    public void clearUnreadCount(RecvInfoModel model) {
        // Unlike update, only un_read_count is written, so the stored message text, times and
        // flags survive the reset.
        if (model == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("un_read_count", 0);
        switch (model.getType()) {
            case 1:
                database.update("t_recv_info", cv,
                        "current_uid = ? AND talk_type = ? AND g_type = ? AND g_id =?",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(model.getType()), String.valueOf(model.getgType()), String.valueOf(model.getGid())});
                break;
            default:
                database.update("t_recv_info", cv,
                        "current_uid = ? AND user_id=? AND talk_type = ?",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(model.getFromId()), String.valueOf(model.getType())});
                break;
        }
    }

    /**
     * Moves the stored mention key only upward: with 100 stored, msgKey 120 writes 120 while
     * msgKey 90 leaves 100. When no row exists yet, the model is inserted through save with its
     * own field values.
     */
    public void updateAtMeMsgKey(RecvInfoModel riModel, long msgKey) {
        RecvInfoModel dbRiModel = find(riModel.getFromId(), riModel.getType(), riModel.getgType(), riModel.getGid());
        if (dbRiModel == null) {
            save(riModel);
        } else if (msgKey > dbRiModel.getAtMeMsgKey()) {
            ContentValues cv = new ContentValues();
            cv.put("at_me_msg_key", msgKey);
            switch (riModel.getType()) {
                case 1:
                    database.update("t_recv_info", cv,
                            "current_uid = ? AND talk_type = ? AND g_type = ? AND g_id =?",
                            new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(riModel.getType()), String.valueOf(riModel.getgType()), String.valueOf(riModel.getGid())});
                    break;
                default:
                    database.update("t_recv_info", cv,
                            "current_uid = ? AND user_id=? AND talk_type = ?",
                            new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(riModel.getFromId()), String.valueOf(riModel.getType())});
                    break;
            }
        }
    }

    /**
     * Returns the first matching row as a new model, or null when none matches; for type 1 fid is
     * unused, and for other types gType and gid are unused.
     */
    public RecvInfoModel find(int fid, int type, int gType, int gid) {
        RecvInfoModel riModel = null;
        Cursor cursor = null;
        switch (type) {
            case 1:
                cursor = database.rawQuery("SELECT * FROM t_recv_info WHERE current_uid = ? AND talk_type = ? AND g_type = ? AND g_id = ? ",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(type), String.valueOf(gType), String.valueOf(gid)});
                break;
            case 0:
            default:
                cursor = database.rawQuery("SELECT * FROM t_recv_info WHERE current_uid = ? AND user_id = ? AND talk_type = ? ",
                        new String[]{String.valueOf(AppPreferences.getInstance().getUid()), String.valueOf(fid), String.valueOf(type)});
                break;
        }
        if (cursor != null) {
            // Columns are looked up by name, so they must match createTableSql; current_uid and
            // _id are not copied into the model.
            if (cursor.moveToNext()) {
                riModel = new RecvInfoModel();
                riModel.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                riModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                riModel.setFromId(cursor.getInt(cursor.getColumnIndex("user_id")));
                riModel.setType(cursor.getInt(cursor.getColumnIndex("talk_type")));
                riModel.setgType(cursor.getInt(cursor.getColumnIndex("g_type")));
                riModel.setGid(cursor.getInt(cursor.getColumnIndex("g_id")));
                riModel.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                riModel.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                riModel.setIsRead(cursor.getInt(cursor.getColumnIndex("read_state")));
                riModel.setUnReadCount(cursor.getInt(cursor.getColumnIndex("un_read_count")));
                riModel.setAtMeCount(cursor.getInt(cursor.getColumnIndex("at_me_count")));
                riModel.setAtMeMsgKey(cursor.getLong(cursor.getColumnIndex("at_me_msg_key")));
                riModel.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
                riModel.setPinnedTime(cursor.getLong(cursor.getColumnIndex("pinned_time")));
                riModel.setIsPinned(cursor.getInt(cursor.getColumnIndex("is_pinned")));
                riModel.setIsUnDisturb(cursor.getInt(cursor.getColumnIndex("is_un_disturb")));
                riModel.setFromType(cursor.getInt(cursor.getColumnIndex("from_type")));
                riModel.setGroupNum(cursor.getInt(cursor.getColumnIndex("group_num")));
                riModel.setIs_member(cursor.getInt(cursor.getColumnIndex("is_member")));
                riModel.setTimestamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
            }
            // The cursor is closed on both the found and not-found paths.
            cursor.close();
        }
        return riModel;
    }
}
