/*
 * Posts the chat notification for one incoming MessageModel and cancels notifications by id, using
 * a NotificationManager fetched when the lazily created instance is first built.
 * showMessageNotification takes the title from the session name or the app name, the ticker from
 * the message type and the body from ListUtil. A tap opens MainActivity with from_notify set, and
 * sound and vibration follow the AppPreferences switches. The notification goes out under one of
 * two fixed ids, so a newer message replaces an older one of its kind. It then records the chat in
 * AppState.currentChatType.
 */
package com.eldaren.prints.partsmall.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.common.AppState;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.RecvInfoModel;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.utils.ListUtil;

public class NotificationHelper {
    /**
     * Static but assigned in the constructor, so it stays null until getInstance first runs.
     */
    private static NotificationManager notificationManager;
    private static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (null == instance) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {
        notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 显示一条我们自定义的消息
     *
     * @param msgModel 消息
     */
    public void showMessageNotification(MessageModel msgModel) {
        // A null message posts nothing and leaves AppState unchanged.
        if (msgModel != null) {
            // Notification.DEFAULT_ALL turns on sound, vibration and lights.
            int defaultFlags = Notification.DEFAULT_ALL;

            String appName = BaseApplication.getInstance().getResources().getString(R.string.text_app_name); // 应用名称

            RecvInfoModel recvInfoModel = msgModel.getRecvInfoModel();

            // -1 matches no message type, so without a session the ticker falls to the
            // text-message string.
            int msgType = -1;
            String sourceName = appName;
            if (recvInfoModel != null) {
                // An empty session name falls back to the app name, so a nameless session shows
                // the app name as title.
                sourceName = recvInfoModel.getName();
                msgType = recvInfoModel.getMsgType();
                if (TextUtils.isEmpty(sourceName)) sourceName = appName;
            }

            Context context = BaseApplication.getInstance();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_notify", true); // 是否来自通知
            intent.putExtras(bundle);
            intent.setClass(context, MainActivity.class);
            // The current time, cast to int and masked to 28 bits, serves as request code, so
            // successive notifications get separate PendingIntents instead of sharing one; flags
            // are 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis() & 0xfffffff, intent, 0);// 处理多个notification页面跳转问题

            String summary = "";
            if (msgType == MessageModel.MSG_TYPE_TEXT) {
                summary = context.getString(R.string.text_msg_recv_text_title);
            } else if (msgType == MessageModel.MSG_TYPE_IMAGE) {
                summary = context.getString(R.string.text_msg_recv_image_title);
            } else if (msgType == MessageModel.MSG_TYPE_AUDIO) {
                summary = context.getString(R.string.text_msg_recv_audio_title); // 收到一条语音消息
            } else if (msgType == MessageModel.MSG_TYPE_VIDEO) {
                summary = context.getString(R.string.text_msg_recv_video_title); // 收到一条视频消息
            } else {
                summary = context.getString(R.string.text_msg_recv_text_title); // 收到一条文本消息
            }
            // A null content gives the generic new-message text; an empty string is shown as is.
            String content = ListUtil.getMessageContent(msgModel);
            if (content == null) {
                content = BaseApplication.getInstance().getResources().getString(R.string.text_msg_you_have_new_msg);
            }

            boolean isSoundEnabled = AppPreferences.getInstance().isSoundEnabled();
            boolean isVibrationEnabled = AppPreferences.getInstance().isVibrationEnabled();
            // Only when both are on does DEFAULT_ALL also turn on lights. With both off, the
            // notification is silent.
            if (isSoundEnabled && isVibrationEnabled) {
                defaultFlags = Notification.DEFAULT_ALL;
            } else if (isSoundEnabled) {
                defaultFlags = Notification.DEFAULT_SOUND;
            } else if (isVibrationEnabled) {
                defaultFlags = Notification.DEFAULT_VIBRATE;
            } else {
                defaultFlags = 0;
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setContentTitle(sourceName)//设置内容标题
                    .setContentText(content)//设置内容
                    .setContentIntent(pendingIntent) // 设置intent
                    .setTicker(summary)// 设置状态栏中的提示文本
                    .setWhen(System.currentTimeMillis())// 设置时间发生时间
                    .setOngoing(false)
                    .setSmallIcon(R.mipmap.icon_notify);// 设置通知小ICON

            Notification notification = notificationBuilder.build();
            // Set on the built Notification, so it replaces whatever defaults the builder held.
            notification.defaults = defaultFlags;
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            int notificationId;

            // 来源为12的消息使用单独的通知ID
            int from = msgModel.getFrom();
            // from 12 posts under 4108 and every other value under 4107; a new notify with the
            // same id replaces the previous one, so this method keeps at most two such
            // notifications on screen.
            switch (from) {
                case 12:
                    notificationId = 4108;
                    break;
                default:
                    notificationId = 4107;
                    break;
            }

            notificationManager.notify(notificationId, notification);

            // For a group chat the guid is recorded; for other types the sender value is recorded.
            AppState.currentChatType = msgModel.getType() == MessageModel.MSG_CHAT_GROUP ? msgModel.getGuid() : from;
        }
    }

    /**
     * 取消通知
     */
    public void cancelNotification(int notificationId) {
        // Exceptions from cancel are printed, not thrown to the caller.
        try {
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
