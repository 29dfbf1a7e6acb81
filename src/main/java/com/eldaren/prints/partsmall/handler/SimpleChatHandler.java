/*
 * Registers a ChatHandler under its simple class name as the tag, so every instance shares that
 * tag.
 */
package com.eldaren.prints.partsmall.handler;

import com.eldaren.prints.partsmall.entity.chat.ChatDataObservable;
import com.eldaren.prints.partsmall.http.StatusCallback;

public class SimpleChatHandler extends ChatHandler {

    public SimpleChatHandler(ChatDataObservable connection, StatusCallback resultListener) {
        super(connection, resultListener, SimpleChatHandler.class.getSimpleName());
    }
}
