/*
 * Feeds a chat list in which each message's send type picks either a sent-message view or a
 * received-message view. Rows are built in code rather than inflated. Each row's holder records
 * which view it wraps, and binding hands that view the message, the whole list, its position and
 * the listeners. showAvatar is used only when a received view is created, while showTime is passed
 * to sent views on every bind. setMessages refreshes the list, but setShowTime does not.
 */
package com.eldaren.prints.partsmall.module.chat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;
import com.eldaren.prints.partsmall.widget.chat.ChatMessageView;
import com.eldaren.prints.partsmall.widget.chat.ChatSendMessageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity activity;

    private List<MessageModel> messages;

    private ChatMessageView.MessageActionListener callback;

    private ItemClickListener itemListener;

    private MessageListener messageListener;

    /**
     * Read on each bind of a sent row, so a change takes effect as rows are rebound.
     */
    private boolean showTime;

    /**
     * Fixed at construction and applied only when a received view is created, so recycled received
     * views keep the value they were built with.
     */
    private boolean showAvatar;


    public MessageAdapter(Activity activity, ChatMessageView.MessageActionListener callback, ItemClickListener itemListener,
                          MessageListener messageListener, boolean showAvatar, boolean showTime) {
        this.activity = activity;
        this.showTime = showTime;
        this.callback = callback;
        this.itemListener = itemListener;
        this.messageListener = messageListener;
        this.showAvatar = showAvatar;
    }


    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so rows already on screen keep the old setting until they are
     * rebound.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }


    @Override
    public int getCount() {
        return (messages == null) ? 0 : messages.size();
    }

    @Override
    public int getViewTypeCount() {
        // The recycler keeps one pool per type, so getSendType must return a value from 0 to 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getCount and getItem, this does not check for a null list, so it is only valid
        // while messages is set.
        return messages.get(position).getSendType();
    }


    @Override
    public Object getItem(int position) {
        return (messages == null) ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // The two send-type constants pick the concrete view class, and the holder records the
            // type so recycled rows bind through the right field.
            if (MessageModel.MSG_SEND_TYPE_SEND == viewType) {
                convertView = new ChatSendMessageView(activity);
                holder.viewType = MessageModel.MSG_SEND_TYPE_SEND;
                holder.sendMessageView = (ChatSendMessageView) convertView;
            } else if (MessageModel.MSG_SEND_TYPE_RECEIVE == viewType) {
                convertView = new ChatMessageView(activity, showAvatar);
                holder.viewType = MessageModel.MSG_SEND_TYPE_RECEIVE;
                holder.recvMessageView = (ChatMessageView) convertView;
            }

            // The tag is set only when one of the two branches built a view.
            if (convertView != null)
                convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding happens only when the position is still inside the current list.
        if (messages.size() > position) {
            switch (holder.viewType) {
                case MessageModel.MSG_SEND_TYPE_SEND:
                    holder.sendMessageView.bind(messages.get(position), messages, position, showTime,
                            itemListener, messageListener);
                    break;
                case MessageModel.MSG_SEND_TYPE_RECEIVE:
                    // Received rows get the action callback, while sent rows get showTime instead.
                    holder.recvMessageView.bindMessage(messages.get(position), messages, position, callback, itemListener, messageListener);
                    break;
            }
        }

        return convertView;
    }


    class ViewHolder {
        int viewType;
        ChatSendMessageView sendMessageView;
        ChatMessageView recvMessageView;
    }

}
