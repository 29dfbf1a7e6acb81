/*
 * Base for chat listeners that hold a Handler; the no-argument constructor binds it to the main
 * thread's Looper.
 */
package com.eldaren.prints.partsmall.entity.chat;

import android.os.Handler;
import android.os.Looper;

public abstract class ChatObserver {
    static final String tag = ChatObserver.class.getSimpleName();
    private Handler handler;

    public ChatObserver() {
        this(new Handler(Looper.getMainLooper()));
    }

    public ChatObserver(Handler handler) {
        this.handler = handler;
    }
}
