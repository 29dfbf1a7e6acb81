/*
 * Registers a ChatMessageBundler with MessageReceiver under a tag and turns the messages it
 * delivers into StatusCallback calls. dispatchMessage runs on whatever thread calls buildBundle,
 * not on this class's HandlerThread. That thread's Handler passes posted messages to onMessage,
 * which does nothing here unless overridden. release stops the thread's looper and unregisters the
 * listener.
 */
package com.eldaren.prints.partsmall.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.entity.chat.ChatDataObservable;
import com.eldaren.prints.partsmall.entity.chat.ChatMessageBundler;
import com.eldaren.prints.partsmall.http.StatusCallback;
import com.eldaren.prints.partsmall.utils.ListUtil;

public class ChatHandler {

    private HandlerThread handlerThread = new HandlerThread("PRINTS_CUSTOM");
    private Handler handler;
    /**
     * buildBundle always returns null; it serves only to receive messages.
     */
    private ChatMessageBundler callback = new ChatMessageBundler() {

        @Override
        public Bundle buildBundle(final Message msg) {
            dispatchMessage(msg);
            return null;
        }
    };
    private String tag;
    protected ChatDataObservable connection;
    protected StatusCallback resultListener;

    private ChatHandler() {
        // The thread must be started first, because getLooper returns null for an unstarted thread
        // and otherwise blocks until the looper exists.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
    }

    protected void onMessage(Message msg) {}

    protected void dispatchMessage(Message msg) {
        // what values 1 and 2 both signal completion. Any other value reports a status only if obj
        // is a non-empty String and a listener is set.
        if (2 == msg.what || 1 == msg.what) {
            if (resultListener != null) {
                resultListener.onComplete();
            }
        } else {
            if (msg.obj instanceof String) {
                String resultJson = (String) msg.obj;
                if (!TextUtils.isEmpty(resultJson) && resultListener != null) {
                    // The status code comes from ListUtil.getStatusCode on the JSON text and is
                    // passed on with the message's what and the raw JSON.
                    int statusCode = ListUtil.getStatusCode(resultJson);
                    resultListener.onStatus(msg.what, statusCode, resultJson);
                }
            }
        }
    }




    /**
     * Quitting the looper drops pending messages, so the handler stops working after this. A null
     * tag skips unregistering.
     */
    public void release() {
        if (handlerThread != null) {
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
        if (tag != null && callback != null) {
            MessageReceiver.getInstance().removeListener(callback, tag);
        }
    }

    /**
     * connection is kept only when non-null. The listener is registered last, so a message
     * arriving at once finds resultListener and tag already set.
     */
    public ChatHandler(ChatDataObservable connection, StatusCallback resultListener, String tag) {
        this();
        if (connection != null) {
            this.connection = connection;
        }
        this.resultListener = resultListener;
        this.tag = tag;
        MessageReceiver.getInstance().addListener(callback, this.tag);
    }
}
