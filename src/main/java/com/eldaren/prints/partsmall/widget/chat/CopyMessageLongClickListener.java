package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;

/**
 * Long-click listener bound to one message and one presenter. It hands both, with the pressed
 * view, to ChatMessageView.onCopyMessageLongClick.
 */
final class CopyMessageLongClickListener implements View.OnLongClickListener {
    private final MessageListener presenter;
    private final MessageModel message;

    private CopyMessageLongClickListener(MessageListener presenter, MessageModel message) {
        this.presenter = presenter;
        this.message = message;
    }

    public static View.OnLongClickListener create(MessageListener presenter, MessageModel message) {
        return new CopyMessageLongClickListener(presenter, message);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        // The result goes straight back to Android. True consumes the long press, so no ordinary
        // click fires on release.
        return ChatMessageView.onCopyMessageLongClick(this.presenter, this.message, view);
    }
}
