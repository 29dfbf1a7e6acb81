/*
 * Owns the push connection for as long as the service lives. A start calls connect, and from then
 * on the WebSocketHandler callbacks drive everything through one main-looper Handler. onOpen
 * resets the backoff and schedules pingTask, which reposts itself every 30s. onClose schedules
 * connectTask after the current delay. onDestroy sets the destroyed flag and removes both posted
 * tasks, so both loops stop once the service goes.
 */
package com.eldaren.prints.partsmall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.handler.MessageReceiver;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.utils.WebSocketManager;

import java.nio.charset.Charset;

import de.tavendo.autobahn.WebSocketHandler;

/**
 * 推送服务: keeps the WebSocket to AppConstants.WS_URL connected. On every open it logs in and
 * starts pinging; text frames go to MessageReceiver; a closed connection is opened again after a
 * growing delay. Every callback of the connection arrives on the main thread.
 */
public class PushService extends Service {

    /** 心跳间隔 */
    private static final long PING_INTERVAL = 30 * 1000L;
    /** 首次重连延时, doubled after each failed attempt up to MAX_RECONNECT_DELAY */
    private static final long MIN_RECONNECT_DELAY = 2 * 1000L;
    private static final long MAX_RECONNECT_DELAY = 60 * 1000L;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Next wait before reconnecting: 2s, 4s, 8s, 16s, 32s, and 60s from the sixth drop in a row
     * on. It is reset by a successful open.
     */
    private long reconnectDelay = MIN_RECONNECT_DELAY;
    private boolean destroyed;

    /** 启动推送服务 */
    public static void start(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            ApiRequests.sendPing();
            // Reposts itself, so one ping loop runs as long as each start of the loop first
            // removes any earlier post.
            handler.postDelayed(this, PING_INTERVAL);
        }
    };

    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Handler of the connection.
     */
    private WebSocketHandler observer = new WebSocketHandler() {
        @Override
        public void onOpen() {
            reconnectDelay = MIN_RECONNECT_DELAY;
            // An open can come from a start or from a retry; a retry that is still queued is
            // dropped.
            handler.removeCallbacks(connectTask);
            // 每次连接成功后登录
            ApiRequests.sendLogin();
            // Removing first keeps a repeated open from starting a second ping loop.
            handler.removeCallbacks(pingTask);
            handler.postDelayed(pingTask, PING_INTERVAL);
        }

        @Override
        public void onTextMessage(String payload) {
            MessageReceiver.getInstance().onPushMessage(payload);
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            // Binary frames are read as UTF-8 text and handled like text frames.
            MessageReceiver.getInstance().onPushMessage(new String(payload, Charset.forName("UTF-8")));
        }

        @Override
        public void onClose(int code, String reason) {
            handler.removeCallbacks(pingTask);
            // The close caused by disconnect in onDestroy must not schedule a reconnect.
            if (destroyed) {
                return;
            }
            // 断线重连
            handler.removeCallbacks(connectTask);
            handler.postDelayed(connectTask, reconnectDelay);
            // Doubled after posting, so this close used the delay from before, and the next close
            // waits twice as long.
            reconnectDelay = Math.min(reconnectDelay * 2, MAX_RECONNECT_DELAY);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        return START_STICKY;
    }

    /**
     * Opens the connection unless it is already open (WebSocketManager ignores a second attempt
     * while one is still connecting).
     */
    private void connect() {
        WebSocketManager.getInstance().connect(AppConstants.WS_URL, observer);
    }

    @Override
    public void onDestroy() {
        // Set before disconnect so the onClose it triggers already sees it.
        destroyed = true;
        handler.removeCallbacks(pingTask);
        handler.removeCallbacks(connectTask);
        WebSocketManager.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
