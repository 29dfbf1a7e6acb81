package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;

/**
 * Long-click listener bound to one message and one presenter. It delegates to
 * presenter.onMessageSelected, as the bubble long presses in ChatMessageView do.
 */
final class ForwardMessageLongClickListener implements View.OnLongClickListener {
    private final MessageListener presenter;
    private final MessageModel message;

    private ForwardMessageLongClickListener(MessageListener presenter, MessageModel message) {
        this.presenter = presenter;
        this.message = message;
    }

    public static View.OnLongClickListener create(MessageListener presenter, MessageModel message) {
        return new ForwardMessageLongClickListener(presenter, message);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        // Consumes the long press so no ordinary click follows.
        this.presenter.onMessageSelected(this.message);
        return true;
    }
}
