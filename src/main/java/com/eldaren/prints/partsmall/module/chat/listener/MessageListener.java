/*
 * One callback that hands the selected message model to its listener.
 */
package com.eldaren.prints.partsmall.module.chat.listener;

import com.eldaren.prints.partsmall.entity.chat.MessageModel;

/**
 * 消息回调接口
 */
public interface MessageListener
{
    public void onMessageSelected(MessageModel message);
}
