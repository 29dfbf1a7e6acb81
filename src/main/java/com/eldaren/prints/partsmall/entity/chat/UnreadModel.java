/*
 * Gson-filled pair. number has only a getter, so it is set from JSON by reflection; missing keys
 * leave seq and number at 0.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.Serializable;

/**
 * Unread count of one sent message, an item of MsgNotifyModel's "list" (parsed with Gson, so the
 * field names are the JSON keys).
 */
public class UnreadModel implements Serializable {

    // 消息序号
    private long seq;
    // 未读人数
    private int number;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getNumber() {
        return number;
    }

}
