/*
 * Long-press handler that behaves the same as MessageModelLongClickListener. create fixes a
 * MessageListener and a message, and each long click calls onMessageSelected with that message and
 * returns true to consume the event. The callback is called unchecked, so create needs a non-null
 * one.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;

/** Callback that handles Message model long clicks */
final class MessageModelLongPressListener implements View.OnLongClickListener {
    private final MessageListener callback;
    private final MessageModel message;

    private MessageModelLongPressListener(MessageListener callback, MessageModel message) {
        this.callback = callback;
        this.message = message;
    }

    public static View.OnLongClickListener create(MessageListener callback,
                                                  MessageModel message) {
        return new MessageModelLongPressListener(callback, message);
    }

    @Override
    public boolean onLongClick(View v) {
        callback.onMessageSelected(message);
        return true;
    }
}
