/*
 * Each create call builds a new instance whose three final fields never change, so a listener
 * stays tied to the position it was made for.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;

/**
 * Click listener that routes to ChatMessageView.onVoiceClick with the item callback and position
 * captured at creation.
 */
final class MessageItemClickListener implements View.OnClickListener {
    private final ChatMessageView owner;
    private final ItemClickListener item;
    /**
     * Not re-read at click time, so if items move after binding, the old position is still sent.
     */
    private final int position;

    private MessageItemClickListener(ChatMessageView owner, ItemClickListener item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(ChatMessageView owner, ItemClickListener item, int position) {
        return new MessageItemClickListener(owner, item, position);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The clicked view goes along as the third argument.
        this.owner.onVoiceClick(this.item, this.position, view);
    }
}
