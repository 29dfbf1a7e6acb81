package com.eldaren.prints.partsmall.widget.chat;

import android.view.View;

/**
 * Click listener that passes two strings, fixed when the listener is created, to
 * ChatSendMessageView.playVideo together with the clicked view.
 */
final class TextClickListener implements View.OnClickListener {
    private final ChatSendMessageView handler;
    private final String firstArg;
    private final String secondArg;

    private TextClickListener(ChatSendMessageView handler, String firstArg, String secondArg) {
        this.handler = handler;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static View.OnClickListener create(ChatSendMessageView handler, String firstArg, String secondArg) {
        return new TextClickListener(handler, firstArg, secondArg);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.handler.playVideo(this.firstArg, this.secondArg, view);
    }
}
