/*
 * Click listener that passes two strings, fixed at creation, plus the clicked view to
 * ChatMessageView.playVideo.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

final class TextActionClickListener implements View.OnClickListener {
    private final ChatMessageView owner;
    private final String firstArg;
    private final String secondArg;

    private TextActionClickListener(ChatMessageView owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static View.OnClickListener create(ChatMessageView owner, String firstArg, String secondArg) {
        return new TextActionClickListener(owner, firstArg, secondArg);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Arguments go in creation order: firstArg, then secondArg, then the view, so swapping
        // them at the create call swaps them here.
        this.owner.playVideo(this.firstArg, this.secondArg, view);
    }
}
