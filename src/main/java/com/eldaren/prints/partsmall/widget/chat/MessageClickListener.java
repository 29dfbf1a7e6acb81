/*
 * Click handler that captures a send-side message view, its item listener, a sending flag and the
 * list position when it is created. On each click it passes all four, plus the clicked view, to
 * the owner's onVoiceClick. Instances come only from create, because the constructor is private.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;

/** Callback that handles clicks on a message */
final class MessageClickListener implements View.OnClickListener {
    private final ChatSendMessageView owner;
    private final ItemClickListener listener;
    private final boolean isSending;
    private final int position;

    private MessageClickListener(ChatSendMessageView owner, ItemClickListener listener, boolean isSending, int position) {
        this.owner = owner;
        this.listener = listener;
        this.isSending = isSending;
        this.position = position;
    }

    public static View.OnClickListener create(ChatSendMessageView owner, ItemClickListener listener,
                                              boolean isSending, int position) {
        return new MessageClickListener(owner, listener, isSending, position);
    }

    @Override
    public void onClick(View v) {
        owner.onVoiceClick(listener, isSending, position, v);
    }
}
