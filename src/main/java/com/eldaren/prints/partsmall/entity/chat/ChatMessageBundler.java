/*
 * Abstract base for chat message parsers: each subclass turns an Android Message into a Bundle
 * through buildBundle. getTypeSize reports a data size for each message type from a concurrent
 * map, and falls back to a default when the type has no entry.
 */
package com.eldaren.prints.partsmall.entity.chat;

import android.os.Bundle;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 聊天消息处理
 */

public abstract class ChatMessageBundler {


    private Map<Integer, Short> typeSizes;

    public ChatMessageBundler() {
        this.typeSizes = new ConcurrentHashMap<>();
    }

    private static int sequence = 1;

    /**
     * 返回消息类型的dataSize，未登记的类型为 4
     */
    public short getTypeSize(int msgType) {
        synchronized (typeSizes) {
            // A type with no entry, such as 7, yields 4; a stored Short is widened back to short
            // as is.
            return (short) (typeSizes.containsKey(msgType) ? typeSizes
                    .get(msgType) : 4);
        }
    }

    /**
     * 解析message包
     */
    public abstract Bundle buildBundle(Message message);

}
