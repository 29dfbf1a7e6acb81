/*
 * Serializable bean for one conversation entry: its target and group ids, type codes, avatar and
 * name, the latest message and its type, and update and pin times. It also holds unread and
 * @-mention counts, pin, do-not-disturb and membership flags, and theme data. Flags are plain ints
 * meant to be compared against the constants at the top, except themeAdmin, which is read only as
 * a boolean through isThemeAdmin. Getters and setters store and return values without validation,
 * and toString builds a debug string from most fields.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.Serializable;

/**
 * 描述	      用来封装会话信息的bean
 */
public class RecvInfoModel implements Serializable {

    //是否勿扰，IM设置
    public static final int DISTURB = 0;
    /**
     * DISTURB is 0 and UN_DISTURB is 1; getIsUnDisturb returns the raw int, so callers compare it
     * against these two values.
     */
    public static final int UN_DISTURB = 1;
    //是否置顶，IM设置
    public static final int PINNED = 1;
    /**
     * PINNED is 1 and UN_PINNED is 0, the same numbering as isPinned; pinnedTime is a separate
     * long that is set independently.
     */
    public static final int UN_PINNED = 0;


    // from 目标id
    private int fromId;
    //会话类型
    private int type;
    //来自会话类型
    private int gType;
    //群组 id
    private int gid;
    //头像
    private String avatar;
    //名称
    private String name;
    //最近发送的消息
    private String msg;
    //最近发送的消息类型
    private int msgType;
    //更新时间
    private long updateTime;
    //是否已读, 已无效字段
    @Deprecated
    private int isRead;
    //未读消息数量
    private int unReadCount;
    //@我的 未读消息数量
    private int atMeCount;
    //@我的消息 key 值
    private long atMeMsgKey;
    //是否置顶的时间
    private long pinnedTime;
    //是否置顶，0不置顶，1置顶
    private int isPinned;
    //是否勿扰，0免打扰，1不免打扰
    private int isUnDisturb;
    //是否是群成员  1：是 ， 0：否
    private int is_member = 1;
    //成员数量
    private int groupNum;
    // 最后发言人类型
    private int fromType;
    /**
     * Plain id with no getter logic; it defaults to 0 until setSid is called.
     */
    private int sid;
    /**
     * Unrelated to updateTime; each is set and read on its own, and neither updates the other.
     */
    private long timestamp;

    /**
     * Stored exactly as given and null until set; no parsing of its contents happens here.
     */
    private String present_theme_info;
    /**
     * Write-only as an int: only the setter takes it, and readers get a boolean from isThemeAdmin.
     */
    private int themeAdmin;

    public String getPresent_theme_info() {
        return present_theme_info;
    }

    public void setPresent_theme_info(String present_theme_info) {
        this.present_theme_info = present_theme_info;
    }

    public void setThemeAdmin(int themeAdmin) {
        this.themeAdmin = themeAdmin;
    }

    public boolean isThemeAdmin() {
        // Only the value 1 counts as admin; 0, 2 or an unset field all return false.
        return themeAdmin == 1;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public long getPinnedTime() {
        return pinnedTime;
    }

    public void setPinnedTime(long pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public int getIsPinned() {
        // Returns the raw flag, 1 for pinned and 0 for not pinned by the constants above; any
        // other stored value passes through unchanged.
        return isPinned;
    }

    public void setIsPinned(int isPinned) {
        this.isPinned = isPinned;
    }

    public int getIsUnDisturb() {
        // Per the field note, 0 means do not disturb and 1 means not muted, matching DISTURB and
        // UN_DISTURB.
        return isUnDisturb;
    }

    public void setIsUnDisturb(int isUnDisturb) {
        this.isUnDisturb = isUnDisturb;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getgType() {
        return gType;
    }

    public void setgType(int gType) {
        this.gType = gType;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Deprecated
    public int getIsRead() {
        // Still serialized and still printed by toString even though its getter and setter are
        // deprecated.
        return isRead;
    }

    @Deprecated
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public void setAtMeCount(int atMeCount) {
        this.atMeCount = atMeCount;
    }

    public long getAtMeMsgKey() {
        // Held as a long, unlike the int ids, and defaults to 0 when no @-mention key was set.
        return atMeMsgKey;
    }

    public void setAtMeMsgKey(long atMeMsgKey) {
        this.atMeMsgKey = atMeMsgKey;
    }

    public int getIs_member() {
        // Returns 1 for an object that never had setIs_member called, because of the field's
        // initializer.
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    @Override
    public String toString() {
        // sid, present_theme_info and themeAdmin are left out of this string, and groupNum is
        // printed under the label group_num.
        return "RecvInfoModel{" +
                "fromId=" + fromId +
                ", type=" + type +
                ", gType=" + gType +
                ", gid=" + gid +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                ", msgType=" + msgType +
                ", updateTime=" + updateTime +
                ", isRead=" + isRead +
                ", unReadCount=" + unReadCount +
                ", atMeCount=" + atMeCount +
                ", atMeMsgKey=" + atMeMsgKey +
                ", pinnedTime=" + pinnedTime +
                ", isPinned=" + isPinned +
                ", isUnDisturb=" + isUnDisturb +
                ", fromType=" + fromType +
                ", group_num=" + groupNum +
                ", is_member=" + is_member +
                ", timestamp=" + timestamp +
                '}';
    }
}
