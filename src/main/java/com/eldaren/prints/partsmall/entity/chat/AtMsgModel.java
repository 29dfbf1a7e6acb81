/*
 * Plain mutable holder with no parsing of its own, so whatever code fills it must set seq and both
 * group values itself.
 */
package com.eldaren.prints.partsmall.entity.chat;

/**
 * 一条@我的消息: its seq and the group (g_type, g_id) it was sent in. Rows of t_at_msg.
 */
public class AtMsgModel {

    private long seq;
    private int gType;
    private int gId;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getgType() {
        return gType;
    }

    public void setgType(int gType) {
        this.gType = gType;
    }

    public int getgId() {
        return gId;
    }

    public void setgId(int gId) {
        this.gId = gId;
    }
}
