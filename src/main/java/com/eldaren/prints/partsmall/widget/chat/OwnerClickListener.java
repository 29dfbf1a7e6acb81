/*
 * Click listener that holds only a ChatMessageView and forwards every click, with the clicked
 * view, to its onAvatarClick.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

final class OwnerClickListener implements View.OnClickListener {
    private final ChatMessageView owner;

    private OwnerClickListener(ChatMessageView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ChatMessageView owner) {
        return new OwnerClickListener(owner);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.owner.onAvatarClick(view);
    }
}
