/*
 * Gson target shared by two replies, so any field its reply lacks stays at 0 or null. Only the
 * group and chat fields have setters; the seq range and list are set by parsing.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.util.List;

/**
 * 消息通知 (items of the login reply's "notify" array) and the reply of get_unread_msg_count,
 * whose "list" holds the unread number of each seq.
 */
public class MsgNotifyModel {

    private int from;           //发送方
    private int type;           //0:单聊；1:群聊
    private int gtype;          //群类型
    private int gid;            //群id
    /**
     * With seq_to, bounds a run of message sequence numbers; neither has a setter, so only JSON
     * sets them.
     */
    private long seq_from;      //起始序号
    private long seq_to;        //结束序号
    private List<UnreadModel> list;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public long getSeq_from() {
        return seq_from;
    }

    public long getSeq_to() {
        return seq_to;
    }

    /**
     * Null, not an empty list, when the reply has no list key, so check it before iterating.
     */
    public List<UnreadModel> getList() {
        return list;
    }

}
