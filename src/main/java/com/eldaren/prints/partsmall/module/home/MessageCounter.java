/*
 * Holds unread-message figures for one counter type: chat, notice, system and order counts, a list
 * of unread models and the latest message. The type is fixed in the constructor, and the last
 * message is the only field with a setter; until it is set it is null.
 */
package com.eldaren.prints.partsmall.module.home;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.UnreadModel;

import java.util.List;

public class MessageCounter {

    private int type;
    private int chatCount;
    private int noticeCount;
    private int systemCount;
    private int orderCount;
    private MessageModel lastMessage;
    private List<UnreadModel> unreadModels;

    public MessageCounter(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public MessageModel getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageModel lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<UnreadModel> getUnreadModels() {
        return unreadModels;
    }

    public int getChatCount() {
        return chatCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public int getSystemCount() {
        return systemCount;
    }
}
