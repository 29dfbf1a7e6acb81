/*
 * Runs each message through a sequence on the main thread: mark it sending, upload its file if it
 * has no key yet, send it, then wait for a reply. Each message has at most one pending timer on
 * the handler, using the message itself as the token, so watch and onSendFailed can cancel only
 * that message's timer. sendingMessages holds the messages still in flight. finish removes one and
 * stops the service only when the set is empty.
 */
package com.eldaren.prints.partsmall.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.ExtModel;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.handler.MessageReceiver;
import com.eldaren.prints.partsmall.helper.QiniuUploader;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.BitmapUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 发送消息服务: sends one message already saved by ApiRequests.createMessage (extra
 * "extra_msg_model"). Image, voice and video files are uploaded to Qiniu first and the returned
 * key is sent as the message text. The server's reply (65559) is handled by MessageReceiver; a
 * message that cannot be uploaded, or gets no reply in time, is marked failed (sendState 0).
 * Screens follow the message through MessageCounter(9) events.
 */
public class SendMsgService extends Service {

    /** 等待服务器回执的时间 */
    private static final long ACK_TIMEOUT = 30 * 1000L;
    /** 等待文件上传的时间 */
    private static final long UPLOAD_TIMEOUT = 120 * 1000L;

    private Handler handler = new Handler(Looper.getMainLooper());
    /** 正在发送的消息 */
    private Set<MessageModel> sendingMessages = new HashSet<>();
    /**
     * Id of the newest start request; finish passes it to stopSelf, which stops the service only
     * if no newer start has arrived.
     */
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        MessageModel message = null;
        if (intent != null) {
            message = (MessageModel) intent.getSerializableExtra("extra_msg_model");
        }
        // A start without a message sends nothing, and it stops the service only when nothing else
        // is in flight.
        if (message == null) {
            if (sendingMessages.isEmpty()) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        sendingMessages.add(message);
        // The state is stored and announced before any network work, so screens show the sending
        // state at once.
        message.setSendState(MessageModel.MSG_SEND_STATE_SENDING);
        DatabaseHelper.getInstance().getMessageDao().updateSendState(message);
        notifyMessage(message);

        int msgType = message.getMsgtype();
        boolean isFile = msgType == MessageModel.MSG_TYPE_IMAGE || msgType == MessageModel.MSG_TYPE_AUDIO
                || msgType == MessageModel.MSG_TYPE_VIDEO;
        // A file message that already carries a key in msg is sent as it is; one with neither a
        // key nor a path fails at once.
        if (isFile && TextUtils.isEmpty(message.getMsg())) {
            if (TextUtils.isEmpty(message.getPath())) {
                onSendFailed(message);
            } else {
                upload(message);
            }
        } else {
            send(message);
        }
        return START_NOT_STICKY;
    }

    /**
     * 上传文件, then send the message with the file key.
     */
    private void upload(final MessageModel message) {
        // Maps the message type to the uploader's file type: voice is 2, video is 3, and anything
        // else, images included, is 1.
        int fileType;
        switch (message.getMsgtype()) {
            case MessageModel.MSG_TYPE_AUDIO:
                fileType = 2;
                break;
            case MessageModel.MSG_TYPE_VIDEO:
                fileType = 3;
                break;
            default:
                fileType = 1;
                break;
        }
        final String path = message.getPath();
        // The voice upload gets no answer at all when its token request ends the session.
        watch(message, UPLOAD_TIMEOUT);
        QiniuUploader.getInstance().uploadFile(path, fileType, new UpCompletionHandler() {
            @Override
            public void complete(final String key, final ResponseInfo info, JSONObject response) {
                // Some upload errors are reported on the SDK's own threads.
                handler.post(() -> onUploaded(message, path, key, info));
            }
        });
    }

    private void onUploaded(MessageModel message, String path, String key, ResponseInfo info) {
        if (!sendingMessages.contains(message)) {
            // already given up
            return;
        }
        // A missing response, a status that is not OK, or an empty key each count as a failed
        // upload.
        if (info == null || !info.isOK() || TextUtils.isEmpty(key)) {
            onSendFailed(message);
            return;
        }
        message.setMsg(key);
        // Images get their width and height read from the local file. Voice keeps its length in
        // ext, and a new ext is made when the message has none.
        if (message.getMsgtype() == MessageModel.MSG_TYPE_IMAGE) {
            Point size = BitmapUtils.getImageSize(path);
            message.setW(size.x);
            message.setH(size.y);
        } else if (message.getMsgtype() == MessageModel.MSG_TYPE_AUDIO) {
            ExtModel ext = message.getExt();
            if (ext == null) {
                ext = new ExtModel();
            }
            ext.setTime(message.getFileTime());
            message.setExt(ext);
        }
        // The whole row is rewritten, so the key and sizes are kept even if the send then fails.
        DatabaseHelper.getInstance().getMessageDao().updateMessage(message);
        send(message);
    }

    /**
     * 通过长连接发送消息 (send_msg 65558).
     */
    private void send(MessageModel message) {
        // Set before the send, so it is already in place by the time a reply can come.
        MessageReceiver.setPendingMessage(message);
        ApiRequests.sendMessage(message);
        // Replaces the upload timer, since watch first removes any earlier timer for this message.
        watch(message, ACK_TIMEOUT);
    }

    /**
     * After timeout, a message whose row still has no seq and is still sending is marked failed.
     */
    private void watch(final MessageModel message, long timeout) {
        // Cancels this message's earlier timer; the message is the token, so other messages'
        // timers stay.
        handler.removeCallbacksAndMessages(message);
        handler.postAtTime(() -> {
            if (!sendingMessages.contains(message)) {
                return;
            }
            // The conversation id is the guid for group chat and the receiver otherwise.
            int id = message.getType() == MessageModel.MSG_CHAT_GROUP ? message.getGuid() : message.getTo();
            MessageModel stored = DatabaseHelper.getInstance().getMessageDao()
                    .queryMessage(id, message.getType(), message.getGtype(), message.getGuid(), message.getMsgkey());
            // A stored row that is still sending means no reply updated it. Any other state, or no
            // row at all, ends tracking without changing anything.
            if (stored != null && stored.getSendState() == MessageModel.MSG_SEND_STATE_SENDING) {
                onSendFailed(message);
            } else {
                finish(message);
            }
        }, message, SystemClock.uptimeMillis() + timeout);
    }

    /**
     * 发送失败: store state 0 and tell the screens.
     */
    private void onSendFailed(MessageModel message) {
        // Stops any pending timer so the failure is not handled a second time.
        handler.removeCallbacksAndMessages(message);
        message.setSendState(MessageModel.MSG_SEND_STATE_FAILED);
        DatabaseHelper.getInstance().getMessageDao().updateSendState(message);
        notifyMessage(message);
        finish(message);
    }

    private void notifyMessage(MessageModel message) {
        MessageCounter counter = new MessageCounter(9);
        counter.setLastMessage(message);
        EventBus.getDefault().post(counter);
    }

    private void finish(MessageModel message) {
        sendingMessages.remove(message);
        if (sendingMessages.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        // A null token clears every message's timer and any queued upload result, so none of them
        // runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
