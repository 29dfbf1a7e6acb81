package com.eldaren.prints.partsmall.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.entity.chat.ChatMessageBundler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息分发器
 */
public class MessageDispatcher extends Handler {

    private static final String TAG = MessageDispatcher.class.getSimpleName();

    /**
     * 消息分发器
     * key=0,全局分发
     * key!=0,只分发对应的对象
     */
    private ConcurrentHashMap<String, ChatMessageBundler> listeners = new ConcurrentHashMap<>();

    /**
     * 注册消息分发监听器
     *
     * @param bundler 消息同步
     * @param key     消息注册时用到的key
     */
    public void register(ChatMessageBundler bundler, String key) {
        if (!isRegistered(bundler, key)) {
            listeners.put(key, bundler);
        }
    }

    /**
     * 注销消息分发监听器
     */
    public void unregister(ChatMessageBundler bundler, String key) {
        if (isRegistered(bundler, key)) {
            listeners.remove(key);
        }
    }

    /**
     * bundler是否注册了
     */
    public boolean isRegistered(ChatMessageBundler bundler, String key) {
         return bundler != null && !TextUtils.isEmpty(key) && listeners.containsKey(key);
    }

    /**
     * 分发消息
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        final int what = msg.what;
        final Bundle bundle = msg.getData();
        final int dispatcherKey = bundle.getInt("dispatcherkey");
        if (dispatcherKey == 0) {
            //如果key为0
            boolean handled = false;
            for (int k = 1; k <= 4; k++) {
                Object[] bundlers = listeners.values().toArray();
                int count = bundlers.length;
                for (int i = 0; i < count; i++) {
                    ChatMessageBundler bundler = (ChatMessageBundler) bundlers[i];
                    switch (k) {
                        case 1:
                            if (bundler.getTypeSize(what) == k) {
                                //发送消息给注册的UI
                                bundler.buildBundle(msg);
                                handled = true;
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            if (bundler.getTypeSize(what) == k) {
                                //发送消息给注册的UI
                                Bundle built = bundler.buildBundle(msg);
                                if (built != null) {
                                    //构建bundle
                                    if (msg.getData() == null) {
                                        msg.setData(built);
                                    } else {
                                        Bundle data = msg.getData();
                                        data.putAll(built);
                                    }
                                }
                            }
                            break;
                    }
                }
                if (handled) {
                    break;
                }
            }
        } else {
            //表示指定发送给绑定dispatcherKey的对象
            if (listeners.containsKey(String.valueOf(dispatcherKey))) {
                listeners.get(String.valueOf(dispatcherKey)).buildBundle(msg);
            }
        }
    }
}
