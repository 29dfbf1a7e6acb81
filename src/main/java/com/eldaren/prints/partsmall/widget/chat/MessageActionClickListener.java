/*
 * Click listener that forwards each click to ChatMessageView.onImageClick, along with the item
 * callback and list position captured when create built it.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;

final class MessageActionClickListener implements View.OnClickListener {
    private final ChatMessageView owner;
    private final ItemClickListener item;
    /**
     * Fixed at creation, so a click after the list shifts still passes this value.
     */
    private final int position;

    private MessageActionClickListener(ChatMessageView owner, ItemClickListener item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(ChatMessageView owner, ItemClickListener item, int position) {
        return new MessageActionClickListener(owner, item, position);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.owner.onImageClick(this.item, this.position, view);
    }
}
