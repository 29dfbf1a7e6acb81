package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;

/**
 * Long-click listener bound to one message and one presenter. It delegates to
 * ChatMessageView.onRecallMessageLongClick.
 */
final class RecallMessageLongClickListener implements View.OnLongClickListener {
    private final MessageListener presenter;
    private final MessageModel message;

    private RecallMessageLongClickListener(MessageListener presenter, MessageModel message) {
        this.presenter = presenter;
        this.message = message;
    }

    public static View.OnLongClickListener create(MessageListener presenter, MessageModel message) {
        return new RecallMessageLongClickListener(presenter, message);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        return ChatMessageView.onRecallMessageLongClick(this.presenter, this.message, view);
    }
}
