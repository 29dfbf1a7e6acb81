/*
 * Stores the signed-in user's chat messages in one SQLite table, t_message, and reads them back as
 * MessageModel objects. Every query and update is limited to the uid from AppPreferences, then to
 * one conversation: single chats (type 0) by a peer id in from_id or to_id, group chats (type 1)
 * by g_type and g_uid. saveMessage does an upsert: existsMessage checks for the row, then
 * updateMessage or insertMessage writes it, while the narrower updates change a few columns of the
 * row found by msg_key. Ext and replace data are kept as Gson JSON text and parsed back on read.
 * List reads drop rows hidden by mask_list or white_list.
 */
package com.eldaren.prints.partsmall.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.entity.chat.ExtModel;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.ReplaceModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息信息
 */
public class MessageDao extends BaseDao {

    /**
     * Returns the table's DDL. IF NOT EXISTS lets the statement run again without failing when the
     * table already exists. Under SQLite's type-name rules, columns declared LONG get NUMERIC
     * affinity, so integer keys, seqs and timestamps are still stored as integers.
     */
    public static String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append("t_message").append(" (");
        sql.append("_id").append(" INTEGER PRIMARY KEY autoincrement,");//	消息本地id
        sql.append("msg_key").append(" LONG,");//消息msgkey
        sql.append("seq").append(" LONG,");
        sql.append("current_uid").append(" INTEGER,");//	当前用户id
        sql.append("from_id").append(" INTEGER,");//	消息发送者id
        sql.append("to_id").append(" INTEGER,");//	消息接收者id
        sql.append("g_uid").append(" INTEGER,");// 群聊id
        sql.append("type").append(" INTEGER,");//	消息类型 0 = 单聊 1 = 群聊
        sql.append("msg").append(" TEXT,");
        sql.append("ext_info").append(" TEXT,");//  扩展
        sql.append("msg_type").append(" INTEGER,");//消息具体类型
        sql.append("time_stamp").append(" LONG,");//	时间戳
        sql.append("read_state").append(" INTEGER,");// 已读状态
        sql.append("send_state").append(" INTEGER,");// 发送状态
        sql.append("g_type").append(" INTEGER,");// 群类型
        sql.append("url").append(" TEXT,");
        sql.append("local_path").append(" TEXT,");// 本地路径
        sql.append("file_time").append(" INTEGER,");// 文件时长
        sql.append("action_code").append(" INTEGER,");
        sql.append("send_type").append(" INTEGER,");// 发送类型
        sql.append("unread_count").append(" INTEGER,");// 未读数
        sql.append("img_width").append(" INTEGER,");// 图片宽
        sql.append("img_height").append(" INTEGER,");// 图片高
        // mask_list and white_list hold comma-separated uids and are read only by
        // cursorToMessages. None of the insert or update methods in this class put them, so rows
        // created by insertMessage hold null there and pass both filters.
        sql.append("mask_list").append(" TEXT,");// 屏蔽列表
        sql.append("white_list").append(" TEXT,");// 白名单
        sql.append("replace_info").append(" TEXT");// 替换信息
        sql.append(");");
        return sql.toString();
    }

    /**
     * 消息操作构造方法
     *
     * @param dbHelper 消息表所属db
     */
    public MessageDao(DatabaseHelper dbHelper) {
        // Every method in the class reads and writes through this one writable handle, kept in the
        // database field.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 保存至消息表
     *
     * @param message 消息信息
     */
    public boolean saveMessage(MessageModel message) {
        if (message == null) {
            return false;
        }
        // Upsert. updateMessage returns the number of rows it changed, and insert returns the new
        // row id or -1 on error, so a non-positive result from either one makes the save report
        // false. For example, an existing matching row gives an update count of 1, so the method
        // returns true.
        if (existsMessage(message)) {
            if (updateMessage(message) <= 0) {
                return false;
            }
        } else if (insertMessage(message) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 插入一条消息
     *
     * @param message 消息信息
     * @return 插入后id
     */
    public long insertMessage(MessageModel message) {
        if (message == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("msg_key", message.getMsgkey());
        values.put("seq", message.getSeq());
        // current_uid is taken from AppPreferences at write time, not from the message, so the row
        // belongs to whichever uid is signed in when it is saved.
        values.put("current_uid", AppPreferences.getInstance().getUid());
        values.put("from_id", message.getFrom());
        values.put("to_id", message.getTo());
        values.put("g_uid", message.getGuid());
        values.put("type", message.getType());
        values.put("msg", message.getMsg());
        values.put("img_width", message.getW());
        values.put("img_height", message.getH());
        ExtModel ext = message.getExt();
        // When ext is null, ext_info is left out of the values, so the new row holds null and
        // reads back with no ext. replace_info below works the same way.
        if (ext != null) {
            values.put("ext_info", new Gson().toJson(ext));
        }
        values.put("msg_type", message.getMsgtype());
        values.put("time_stamp", message.getTimestamp());
        values.put("read_state", message.isRead());
        values.put("send_state", message.getSendState());
        values.put("g_type", message.getGtype());
        values.put("send_type", message.getSendType());
        // url and action_code get fixed values rather than values from the message, both here and
        // in updateMessage.
        values.put("url", "");
        values.put("local_path", message.getPath());
        values.put("file_time", message.getFileTime());
        values.put("action_code", 0);
        values.put("unread_count", message.getUnReadCount());
        ReplaceModel replace = message.getReplace();
        if (replace != null) {
            values.put("replace_info", new Gson().toJson(replace));
        }
        // Returns the new _id, or -1 when SQLite rejects the insert.
        return database.insert("t_message", null, values);
    }

    /**
     * <br>判断消息是否存在
     *
     * @param info 消息对象
     */
    private boolean existsMessage(MessageModel info) {
        if (info == null) {
            return false;
        }
        int currentUid = AppPreferences.getInstance().getUid();
        long msgKey = info.getMsgkey();
        int from = info.getFrom();
        int to = info.getTo();
        int type = info.getType();
        int g_type = info.getGtype();
        int g_uid = info.getGuid();
        Cursor cursor;
        // Group messages are identified by msg_key within one group (g_type plus g_uid).
        // Single-chat messages are identified by msg_key with both from and to, as updateMessage
        // matches them, so the same key in another conversation is another row.
        switch (info.getType()) {
            case 1:
                cursor = database.query("t_message", null,
                        "msg_key = ? AND current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? ",
                        new String[]{String.valueOf(msgKey), String.valueOf(currentUid), String.valueOf(type), String.valueOf(g_type), String.valueOf(g_uid)}, null, null, null);
                break;
            default:
                cursor = database.query("t_message", null,
                        "msg_key = ? AND current_uid = ? AND from_id = ? AND to_id = ? AND type = ?",
                        new String[]{String.valueOf(msgKey), String.valueOf(currentUid), String.valueOf(from), String.valueOf(to), String.valueOf(type)}, null, null, null);
                break;
        }
        // A null cursor counts as "not found", so saveMessage falls through to insertMessage.
        if (cursor == null) {
            return false;
        }
        // Only the row count matters. The cursor is closed before returning so this path leaves
        // nothing open.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 获取一条消息
     */
    public MessageModel queryMessage(int id, int type, int gType, int gUid, long msgkey) {
        Cursor cursor = null;
        MessageModel message = null;
        // Both branches also require seq = 0, so this only finds rows whose seq is still 0. A row
        // updated with a real seq (updateMessageInfo, updateMessage) is no longer returned. Any
        // type other than 0 or 1 returns null.
        if (type == 0) {//单聊
            // Matches the peer id on either side, so a message sent to id and one received from id
            // are both candidates.
            cursor = database.rawQuery("SELECT * FROM t_message WHERE current_uid =? AND (from_id =? OR to_id =?) AND seq = ? AND type = ? AND msg_key = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                            String.valueOf(id), String.valueOf(id), String.valueOf(0)
                            , String.valueOf(type), String.valueOf(msgkey)});
        } else if (type == 1) {//群聊
            cursor = database.rawQuery("SELECT * FROM t_message WHERE current_uid = ? AND seq = ? AND type = ? AND g_type = ? AND g_uid = ? AND msg_key = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                            String.valueOf(0), String.valueOf(type), String.valueOf(gType), String.valueOf(gUid), String.valueOf(msgkey)});
        }
        // A type other than 0 or 1 leaves the cursor null, so the method returns null without
        // touching the database.
        if (cursor != null) {
            // Builds a model from the first matching row only. Unlike cursorToMessages, this path
            // does not check mask_list or white_list, so a row hidden from lists can still be
            // returned here.
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                message = new MessageModel();
                message.setMsgkey(cursor.getLong(cursor.getColumnIndex("msg_key")));
                message.setSeq(cursor.getLong(cursor.getColumnIndex("seq")));
                message.setFrom(cursor.getInt(cursor.getColumnIndex("from_id")));
                message.setTo(cursor.getInt(cursor.getColumnIndex("to_id")));
                message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setGuid(cursor.getInt(cursor.getColumnIndex("g_uid")));
                message.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                message.setW(cursor.getInt(cursor.getColumnIndex("img_width")));
                message.setH(cursor.getInt(cursor.getColumnIndex("img_height")));
                String extStr = cursor.getString(cursor.getColumnIndex("ext_info"));
                if (!TextUtils.isEmpty(extStr)) {
                    // When Gson cannot parse the stored JSON, the error is printed and ext stays
                    // unset; the message is still returned.
                    try {
                        ExtModel ext = new Gson().fromJson(extStr, new TypeToken<ExtModel>() {
                        }.getType());
                        message.setExt(ext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                message.setMsgtype(cursor.getInt(cursor.getColumnIndex("msg_type")));
                message.setTimestamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                message.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                message.setGtype(cursor.getInt(cursor.getColumnIndex("g_type")));
                message.setSendType(cursor.getInt(cursor.getColumnIndex("send_type")));
                message.setIsRead(cursor.getInt(cursor.getColumnIndex("read_state")));
                message.setPath(cursor.getString(cursor.getColumnIndex("local_path")));
                message.setFileTime(cursor.getInt(cursor.getColumnIndex("file_time")));
                message.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
                String replaceStr = cursor.getString(cursor.getColumnIndex("replace_info"));
                if (!TextUtils.isEmpty(replaceStr)) {
                    try {
                        ReplaceModel replace = new Gson().fromJson(replaceStr, new TypeToken<ReplaceModel>() {
                        }.getType());
                        message.setReplace(replace);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
        return message;
    }

    /**
     * 保存一条消息
     */
    public int updateMessage(MessageModel message) {
        // Returns -1 for a null message, otherwise the number of rows changed, which is 0 when no
        // row matches.
        if (message == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("msg_key", message.getMsgkey());
        values.put("seq", message.getSeq());
        values.put("current_uid", AppPreferences.getInstance().getUid());
        values.put("from_id", message.getFrom());
        values.put("to_id", message.getTo());
        values.put("g_uid", message.getGuid());
        values.put("type", message.getType());
        values.put("msg", message.getMsg());
        values.put("img_width", message.getW());
        values.put("img_height", message.getH());
        // Unlike on insert, leaving ext_info out of an update keeps the stored value. A message
        // with a null ext or replace therefore does not clear earlier data.
        ExtModel ext = message.getExt();
        if (ext != null) {
            values.put("ext_info", new Gson().toJson(ext));
        }
        values.put("msg_type", message.getMsgtype());
        values.put("time_stamp", message.getTimestamp());
        values.put("read_state", message.isRead());
        values.put("send_state", message.getSendState());
        values.put("g_type", message.getGtype());
        values.put("send_type", message.getSendType());
        values.put("url", "");
        values.put("local_path", message.getPath());
        values.put("file_time", message.getFileTime());
        values.put("action_code", 0);
        values.put("unread_count", message.getUnReadCount());
        ReplaceModel replace = message.getReplace();
        if (replace != null) {
            values.put("replace_info", new Gson().toJson(replace));
        }
        // These WHERE clauses must stay identical to the queries in existsMessage. If they
        // diverge, saveMessage can find a row that this update cannot reach and return false, or
        // miss a row and insert a duplicate.
        switch (message.getType()) {
            case 1:
                return database.update("t_message", values, "msg_key = ? AND current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? ",
                        new String[]{String.valueOf(message.getMsgkey()), String.valueOf(AppPreferences.getInstance().getUid())
                                , String.valueOf(message.getType()), String.valueOf(message.getGtype()), String.valueOf(message.getGuid())});
            default:
                return database.update("t_message", values, "msg_key = ? AND current_uid = ? AND from_id = ? AND to_id = ? AND type = ?",
                        new String[]{String.valueOf(message.getMsgkey()), String.valueOf(AppPreferences.getInstance().getUid())
                                , String.valueOf(message.getFrom()), String.valueOf(message.getTo()), String.valueOf(message.getType())});
        }
    }

    /**
     * 更新一条消息
     */
    public int updateMessageInfo(MessageModel message) {
        if (message == null) {
            return -1;
        }
        // Writes only seq, time_stamp, send_state and local_path, plus replace_info when one is
        // set. Every other column keeps its stored value.
        ContentValues values = new ContentValues();
        values.put("seq", message.getSeq());
        values.put("time_stamp", message.getTimestamp());
        values.put("send_state", message.getSendState());
        values.put("local_path", message.getPath());
        ReplaceModel replace = message.getReplace();
        if (replace != null) {
            values.put("replace_info", new Gson().toJson(replace));
        }
        // Finds the row the same way updateMessage does: groups by g_type, g_uid and msg_key, any
        // other type by the exact from_id, to_id and msg_key.
        switch (message.getType()) {
            case 1:
                return database.update("t_message", values, "current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? AND msg_key = ? "
                        , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                                String.valueOf(message.getType()), String.valueOf(message.getGtype()),
                                String.valueOf(message.getGuid()), String.valueOf(message.getMsgkey())});
            default:
                return database.update("t_message", values, "current_uid = ? AND from_id = ? AND to_id = ? AND type = ? AND msg_key = ? "
                        , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                                String.valueOf(message.getFrom()), String.valueOf(message.getTo()),
                                String.valueOf(message.getType()), String.valueOf(message.getMsgkey())});
        }
    }

    /**
     * 更新一条消息的text
     */
    public int updateMessageText(MessageModel message) {
        if (message == null) {
            return -1;
        }
        // Changes only the msg column. It returns the number of rows changed, which is 0 when no
        // row has that key in the conversation.
        ContentValues values = new ContentValues();
        values.put("msg", message.getMsg());
        switch (message.getType()) {
            case 1:
                return database.update("t_message", values, "current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? AND msg_key = ? "
                        , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                                String.valueOf(message.getType()), String.valueOf(message.getGtype()),
                                String.valueOf(message.getGuid()), String.valueOf(message.getMsgkey())});
            default:
                return database.update("t_message", values, "current_uid = ? AND from_id = ? AND to_id = ? AND type = ? AND msg_key = ? "
                        , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                                String.valueOf(message.getFrom()), String.valueOf(message.getTo()),
                                String.valueOf(message.getType()), String.valueOf(message.getMsgkey())});
        }
    }

    /**
     * 更新消息发送状态
     */
    public int updateSendState(MessageModel message) {
        if (message == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // Changes only send_state and returns the number of rows changed.
        values.put("send_state", message.getSendState());
        switch (message.getType()) {
            case 1:
                return database.update("t_message", values, "current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? AND msg_key = ? "
                        , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                                String.valueOf(message.getType()), String.valueOf(message.getGtype()),
                                String.valueOf(message.getGuid()), String.valueOf(message.getMsgkey())});
            default:
                // For single chats, a row matches when its from_id equals the message's sender or
                // its to_id equals the message's receiver, together with msg_key and type. A
                // message from 5 to 9 therefore also matches a row from 5 to 7 that has the same
                // msg_key.
                return database.update("t_message", values, "current_uid = ? AND ( from_id = ? OR to_id = ? ) AND type = ? AND msg_key = ? "
                        , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                                String.valueOf(message.getFrom()), String.valueOf(message.getTo()),
                                String.valueOf(message.getType()), String.valueOf(message.getMsgkey())});
        }
    }

    /**
     * 查询单聊、群聊的消息列表
     */
    public List<MessageModel> queryMessages(int id, int type, int gType, int gUid, int pageIndex) {
        List<MessageModel> list;
        Cursor cursor;
        // Single chat takes every type 0 row where id is the sender or the receiver. Rows come
        // newest first by time_stamp, and msg_key breaks ties between equal timestamps.
        if (type == 0) {//单聊
            cursor = database.rawQuery("SELECT * FROM t_message WHERE current_uid =? AND (from_id = ? OR to_id = ? ) AND type = ? ORDER BY time_stamp DESC, msg_key DESC LIMIT ?, ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid()),
                            String.valueOf(id), String.valueOf(id), String.valueOf(type),
                            (pageIndex * 10) + "", "10"});
            // cursorToMessages drops masked or non-whitelisted rows after the LIMIT has applied. A
            // page can therefore hold fewer than 10 models even when older rows remain.
            list = cursorToMessages(cursor);
        } else if (type == 1) {//群聊
            cursor = database.rawQuery("SELECT * FROM t_message WHERE current_uid =? AND type = ? AND g_type = ? AND g_uid = ? ORDER BY time_stamp DESC, msg_key DESC LIMIT ?, ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType), String.valueOf(gUid)
                            , (pageIndex * 10) + "", "10"});
            list = cursorToMessages(cursor);
        } else {
            // A type other than 0 or 1 returns an empty list, never null.
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 查询单聊、群聊的消息列表,自定义数量
     */
    public List<MessageModel> queryMessagesPage(int id, int type, int gType, int gUid, int pageIndex, int pageSize) {
        List<MessageModel> list;
        Cursor cursor;
        if (type == 0) {//单聊
            cursor = database.rawQuery("SELECT * FROM t_message WHERE current_uid =? AND (from_id =? OR to_id =?) AND type = ? ORDER BY time_stamp DESC, msg_key DESC LIMIT ?, ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(id), String.valueOf(type)
                            , (pageIndex * pageSize) + "", pageSize + ""});
            list = cursorToMessages(cursor);
        } else if (type == 1) {//群聊
            cursor = database.rawQuery("SELECT * FROM t_message WHERE current_uid =? AND type = ? AND g_type = ? AND g_uid = ? ORDER BY time_stamp DESC, msg_key DESC LIMIT ?, ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType), String.valueOf(gUid)
                            , (pageIndex * pageSize) + "", pageSize + ""});
            list = cursorToMessages(cursor);
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 查询最大seq
     */
    public long queryMaxSeq(int id, int type, int gType, int gUid) {
        Cursor cursor = null;
        // The largest seq among the conversation's rows, matched the same way queryMessages
        // matches them.
        if (type == 0) {
            cursor = database.rawQuery("SELECT MAX(seq) FROM t_message WHERE current_uid =? AND (from_id =? OR to_id =?) AND type = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(id), String.valueOf(type)});
        } else if (type == 1) {
            cursor = database.rawQuery("SELECT MAX(seq) FROM t_message WHERE current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType), String.valueOf(gUid)});
        }
        // A type other than 0 or 1 never builds a cursor, so the result is 0.
        if (cursor == null) {
            return 0;
        }
        long maxSeq = 0;
        // An aggregate without GROUP BY yields one row, and column 0 of that row holds the
        // maximum.
        if (cursor.moveToNext()) {
            maxSeq = cursor.getLong(0);
        }
        cursor.close();
        return maxSeq;
    }

    /**
     * 查询最大timeStamp
     */
    public long queryMaxTimeStamp(int id, int type, int gType, int gUid) {
        Cursor cursor = null;
        // The largest time_stamp in the conversation. The type handling and the 0 fallback are the
        // same as in queryMaxSeq.
        if (type == 0) {
            cursor = database.rawQuery("SELECT MAX(time_stamp) FROM t_message WHERE current_uid =? AND (from_id =? OR to_id =?) AND type = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(id), String.valueOf(type)});
        } else if (type == 1) {
            cursor = database.rawQuery("SELECT MAX(time_stamp) FROM t_message WHERE current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType), String.valueOf(gUid)});
        }
        if (cursor == null) {
            return 0;
        }
        long maxTimeStamp = 0;
        if (cursor.moveToNext()) {
            maxTimeStamp = cursor.getLong(0);
        }
        cursor.close();
        return maxTimeStamp;
    }

    /**
     * 查询最大msgKey
     */
    public long queryMaxMsgKey(int id, int type, int gType, int gUid) {
        Cursor cursor = null;
        // The largest msg_key in the conversation. The type handling and the 0 fallback are the
        // same as in queryMaxSeq.
        if (type == 0) {
            cursor = database.rawQuery("SELECT MAX(msg_key) FROM t_message WHERE current_uid =? AND (from_id =? OR to_id =?) AND type = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(id), String.valueOf(type)});
        } else if (type == 1) {
            cursor = database.rawQuery("SELECT MAX(msg_key) FROM t_message WHERE current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType), String.valueOf(gUid)});
        }
        if (cursor == null) {
            return 0;
        }
        long maxMsgKey = 0;
        if (cursor.moveToNext()) {
            maxMsgKey = cursor.getLong(0);
        }
        cursor.close();
        return maxMsgKey;
    }

    /**
     * 查询单聊、群聊消息数
     */
    public int countMessages(int id, int type, int gType, int gUid) {
        // Counts every row in the conversation, including rows that cursorToMessages would hide.
        // The count can therefore exceed the total number of models the paged queries return.
        Cursor cursor = null;
        if (type == 0) {
            cursor = database.rawQuery("SELECT COUNT(*) FROM t_message WHERE current_uid =? AND (from_id =? OR to_id =?) AND type = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(id), String.valueOf(type)});
        } else if (type == 1) {
            cursor = database.rawQuery("SELECT COUNT(*) FROM t_message WHERE current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? "
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType), String.valueOf(gUid)});
        }
        if (cursor == null) {
            return 0;
        }
        // COUNT(*) 的结果在第一行第一列
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 将cursor转化为实体类集合
     *
     * @param cursor 游标
     * @return 实体类集合
     */
    private List<MessageModel> cursorToMessages(Cursor cursor) {
        // Returns an empty list for a null cursor. Otherwise the method reads every row and then
        // closes the cursor, so callers must not use the cursor afterwards.
        List<MessageModel> list = new ArrayList<>();
        if (cursor != null) {
            // The uid is compared as a decimal string against each list entry.
            String uid = String.valueOf(AppPreferences.getInstance().getUid());
            while (cursor.moveToNext()) {
                MessageModel model = new MessageModel();
                //处理屏蔽列表和白名单
                String maskStr = cursor.getString(cursor.getColumnIndex("mask_list"));
                // mask_list hides a row from the uids it lists. For example, "12,34" with uid 34
                // skips the row. Entries are compared exactly, so "12, 34" with a space does not
                // match uid 34.
                if (maskStr != null) {
                    String[] maskStrs = maskStr.split(",");
                    // A value made only of commas splits into an empty array, so the check is
                    // skipped and the row is not masked.
                    if (maskStrs.length > 0) {
                        boolean flag = false;
                        for (String mUid : maskStrs) {
                            if (uid.equals(mUid)) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            continue;
                        }
                    }
                }
                String whiteStr = cursor.getString(cursor.getColumnIndex("white_list"));
                // white_list works the other way: when it is present, the row is kept only if the
                // uid is listed. "12,34" with uid 56 drops the row, and null means no restriction.
                if (whiteStr != null) {
                    String[] whiteStrs = whiteStr.split(",");
                    if (whiteStrs.length > 0) {
                        boolean flag = false;
                        for (String wUid : whiteStrs) {
                            if (uid.equals(wUid)) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            continue;
                        }
                    }
                }
                // The same mapping as in queryMessage, so both readers return models filled the
                // same way.
                model.setMsgkey(cursor.getLong(cursor.getColumnIndex("msg_key")));
                model.setSeq(cursor.getLong(cursor.getColumnIndex("seq")));
                model.setFrom(cursor.getInt(cursor.getColumnIndex("from_id")));
                model.setTo(cursor.getInt(cursor.getColumnIndex("to_id")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setGuid(cursor.getInt(cursor.getColumnIndex("g_uid")));
                model.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                model.setW(cursor.getInt(cursor.getColumnIndex("img_width")));
                model.setH(cursor.getInt(cursor.getColumnIndex("img_height")));
                String extStr = cursor.getString(cursor.getColumnIndex("ext_info"));
                if (!TextUtils.isEmpty(extStr)) {
                    // A parse failure only prints the error; the row is still added to the list
                    // without an ext, and the same applies to replace below.
                    try {
                        ExtModel ext = new Gson().fromJson(extStr, new TypeToken<ExtModel>() {
                        }.getType());
                        model.setExt(ext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                model.setMsgtype(cursor.getInt(cursor.getColumnIndex("msg_type")));
                model.setTimestamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                model.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                model.setGtype(cursor.getInt(cursor.getColumnIndex("g_type")));
                model.setSendType(cursor.getInt(cursor.getColumnIndex("send_type")));
                model.setIsRead(cursor.getInt(cursor.getColumnIndex("read_state")));
                model.setPath(cursor.getString(cursor.getColumnIndex("local_path")));
                model.setFileTime(cursor.getInt(cursor.getColumnIndex("file_time")));
                model.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
                String replaceStr = cursor.getString(cursor.getColumnIndex("replace_info"));
                if (!TextUtils.isEmpty(replaceStr)) {
                    try {
                        ReplaceModel replace = new Gson().fromJson(replaceStr, new TypeToken<ReplaceModel>() {
                        }.getType());
                        model.setReplace(replace);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                list.add(model);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 标记消息已读
     */
    public int markRead(int id, int type, int gType, int gUid, long seq) {
        // Sets read_state to 1 on the rows with this seq in the given conversation. The method
        // returns the number of rows changed, or 0 when the type is neither 0 nor 1.
        ContentValues values = new ContentValues();
        values.put("read_state", 1);
        // seq counts within one conversation, so the conversation is matched as queryMessages does.
        if (type == 0) {
            return database.update("t_message", values, "current_uid = ? AND (from_id = ? OR to_id = ?) AND type = ? AND seq = ?"
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(id), String.valueOf(type), String.valueOf(seq)});
        } else if (type == 1) {
            return database.update("t_message", values, "current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? AND seq = ?"
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType)
                            , String.valueOf(gUid), String.valueOf(seq)});
        } else {
            return 0;
        }
    }

    /**
     * 更新未读消息数
     */
    public int updateUnreadCount(int id, int type, int gType, int gUid, long seq, int unreadCount) {
        ContentValues values = new ContentValues();
        // Stores unreadCount on the rows with this seq and returns the number of rows changed, or
        // 0 when the type is neither 0 nor 1.
        values.put("unread_count", unreadCount);
        if (type == 0) {
            // Unlike markRead, a single chat here matches only rows whose from_id is id. Rows that
            // have the same seq but id only as to_id are left unchanged.
            return database.update("t_message", values, "current_uid = ? AND from_id = ? AND type = ? AND seq = ?"
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(id), String.valueOf(type), String.valueOf(seq)});
        } else if (type == 1) {
            return database.update("t_message", values, "current_uid = ? AND type = ? AND g_type = ? AND g_uid = ? AND seq = ?"
                    , new String[]{String.valueOf(AppPreferences.getInstance().getUid())
                            , String.valueOf(type), String.valueOf(gType)
                            , String.valueOf(gUid), String.valueOf(seq)});
        } else {
            return 0;
        }
    }

}
