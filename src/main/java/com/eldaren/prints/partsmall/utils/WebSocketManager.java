/*
 * Keeps one process-wide WebSocket connection and a handler on the main looper. connect opens the
 * socket only while it is not connected. Sends go through synchronized methods that drop empty or
 * unsendable messages. A text send while disconnected posts a NotifyRunnable, so
 * notifyConnectionChanged runs on the main thread, signals MessageReceiver's dispatcher and starts
 * the push service.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.handler.MessageReceiver;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

public class WebSocketManager {
    public static final String TAG = WebSocketManager.class.getSimpleName();
    private WebSocketConnection webSocket;
    private Handler mainHandler;

    private WebSocketManager() {
        webSocket = new WebSocketConnection();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM runs that
         * initialization once, so every caller gets the same manager.
         */
        private static final WebSocketManager INSTANCE = new WebSocketManager();
    }

    public static WebSocketManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 判断网络是否连接
     */
    public boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    // The loop does not stop early; a single CONNECTED entry among all networks is
                    // enough for true.
                    for (final NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while querying counts as not connected.
            connected = false;
        }
        return connected;
    }

    /**
     * 启动连接服务
     *
     * @param url
     * @param observer
     */
    public void connect(String url, WebSocketHandler observer) {
        try {
            if (!webSocket.isConnected()) {
                webSocket.connect(url, observer);
            }
        } catch (WebSocketException e) {
            // A failed connect is followed by a disconnect only if the socket reports itself
            // connected; no retry is made here.
            if (webSocket.isConnected()) {
                webSocket.disconnect();
            }
        }
    }

    /**
     * 发送字节消息
     *
     * @param msg
     */
    public synchronized void sendBinary(byte[] msg) {
        // Null, empty or disconnected sends are dropped without notice.
        if (webSocket != null && msg != null && msg.length > 0 && webSocket.isConnected()) {
            webSocket.sendBinaryMessage(msg);
        }
    }

    /**
     * 发送文本消息
     *
     * @param msg
     */
    public synchronized void sendText(String msg) {
        if (TextUtils.isEmpty(msg)) {
            LogUtil.d(TAG, "Send text message : message content is null !");
            return;
        }
        if (webSocket != null) {
            if (webSocket.isConnected()) {
                webSocket.sendTextMessage(msg);
            } else {
                // The text itself is not queued: it is dropped, and only the connection notice is
                // posted.
                mainHandler.post(NotifyRunnable.create(this));
            }
        }
    }

    public void send(String msg) {
        sendText(msg);
    }

    public void send(byte[] msg) {
        sendBinary(msg);
    }

    /**
     * 关闭客户端
     */
    public void disconnect() {
        if (webSocket.isConnected()) {
            webSocket.disconnect();
        }
    }

    public void notifyConnectionChanged() {
        // A message with what 1 goes to the dispatcher's target, and then the push service is
        // started with the application instance.
        MessageReceiver.getInstance().getDispatcher().obtainMessage(1).sendToTarget();
        Navigator.startPushService(BaseApplication.getInstance());
    }
}
