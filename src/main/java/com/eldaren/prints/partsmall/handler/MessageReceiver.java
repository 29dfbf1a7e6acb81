package com.eldaren.prints.partsmall.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.common.AppState;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.AtMsgModel;
import com.eldaren.prints.partsmall.entity.chat.ChatMessageBundler;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.MsgNotifyModel;
import com.eldaren.prints.partsmall.entity.chat.RecvInfoModel;
import com.eldaren.prints.partsmall.entity.chat.UnreadModel;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.NotificationHelper;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.JsonUtil;
import com.eldaren.prints.partsmall.utils.ListUtil;
import com.eldaren.prints.partsmall.utils.PrecisionUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver implements ResultCallback {

    private MessageHandler uiHandler = new MessageHandler(this);
    private MessageDispatcher dispatcher = new MessageDispatcher();
    private static ThreadLocal<MessageModel> pendingMessage = new ThreadLocal<>();
    private static long lastDispatchTime;

    private MessageReceiver() {
    }

    public MessageDispatcher getDispatcher() {
        return dispatcher;
    }

    private static class Holder {
        private static final MessageReceiver INSTANCE = new MessageReceiver();
    }

    public static MessageReceiver getInstance() {
        return Holder.INSTANCE;
    }

    public void onPushMessage(String msg) {
        int ret;
        final int cmd = ListUtil.parseCmd(msg);
        switch (cmd) {
            case 65559: {
                //发送消息返回
                ret = JsonUtil.getInt(msg, "ret", 0);
                final long msgkey = JsonUtil.getLong(msg, "msgkey", 0L);
                final int from = JsonUtil.getInt(msg, "from", 0);
                final int type = JsonUtil.getInt(msg, "type", 0);
                int to = JsonUtil.getInt(msg, "to", 0);
                int gtype = JsonUtil.getInt(msg, "gtype", 0);
                long seq = JsonUtil.getLong(msg, "seq", 0L);
                long timestamp = JsonUtil.getLong(msg, "timestamp", 0L);
                timestamp = PrecisionUtils.truncateDigits(timestamp, 13);
                final MessageModel messageModel = DatabaseHelper.getInstance().getMessageDao().queryMessage(from, type, gtype, to, msgkey);
                if (messageModel != null) {
                    messageModel.setSendState(ret != 0 && ret != 1 ? MessageModel.MSG_SEND_STATE_FAILED : MessageModel.MSG_SEND_STATE_SUCCESS);
                    messageModel.setSeq(seq);
                    messageModel.setPath(null);
                    messageModel.setFrom(AppPreferences.getInstance().getUid());
                    messageModel.setType(type);
                    messageModel.setGtype(gtype);
                    if (type == MessageModel.MSG_CHAT_SINGLE) {
                        messageModel.setGuid(0);
                    } else if (type == MessageModel.MSG_CHAT_GROUP) {
                        messageModel.setGuid(to);
                    }
                    messageModel.setTimestamp(timestamp);
                    messageModel.setUnReadCount(-1);
                    DatabaseHelper.getInstance().getMessageDao().updateMessage(messageModel);

                    RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao().find(to, type, gtype, to);
                    if (recvInfoModel != null) {
                        DatabaseHelper.getInstance().getSessionDao().saveMessage(recvInfoModel, messageModel);
                    }

                    MessageCounter counter = new MessageCounter(9);
                    counter.setLastMessage(messageModel);
                    EventBus.getDefault().post(counter);

                    final String finalMsgPath = messageModel.getPath();
                    if (!TextUtils.isEmpty(finalMsgPath)) {
                        uiHandler.post(() -> {
                            File file = new File(finalMsgPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        });
                    }
                }
                if (AppState.chatActive && to == AppState.currentChatId) {
                    dispatcher.obtainMessage(4099, msg).sendToTarget();
                    return;
                }
                MessageModel pending = takePendingMessage();
                if (pending == null) {
                    return;
                }
                final long preMsgKey = pending.getMsgkey();
                final int preFrom = pending.getFrom();
                final int preTo = pending.getTo();
                final int preType = pending.getType();
                final int preGtype = pending.getGtype();
                if (preMsgKey == msgkey && preType == type && preFrom == from && preTo == to && preGtype == gtype) {
                    pending.setSendState(MessageModel.MSG_SEND_STATE_SUCCESS);
                    pending.setSeq(seq);
                    pending.setFrom(AppPreferences.getInstance().getUid());
                    pending.setType(type);
                    pending.setGtype(gtype);
                    if (type == MessageModel.MSG_CHAT_SINGLE) {
                        pending.setGuid(0);
                    } else if (type == MessageModel.MSG_CHAT_GROUP) {
                        pending.setGuid(to);
                    }
                    pending.setSeq(seq);
                    pending.setSendType(MessageModel.MSG_SEND_TYPE_SEND);
                    pending.setTimestamp(timestamp);
                    DatabaseHelper.getInstance().getMessageDao().updateMessage(pending);

                    RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao().find(to, preType, gtype, to);
                    if (recvInfoModel == null) {
                        recvInfoModel = new RecvInfoModel();
                        if (from == AppPreferences.getInstance().getUid()) {
                            recvInfoModel.setFromId(to);
                        } else {
                            recvInfoModel.setFromId(from);
                        }
                        recvInfoModel.setType(preType);
                        recvInfoModel.setgType(gtype);
                        recvInfoModel.setGid(to);
                    }
                    DatabaseHelper.getInstance().getSessionDao().saveMessage(recvInfoModel, pending);
                }
                break;
            }
            case 65555: {
                ret = JsonUtil.getInt(msg, "ret", -1);
                if (ret != 0) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(msg);
                    String notifyJson = data.getString("notify");
                    Gson gson = new Gson();
                    List<MsgNotifyModel> notifyModels = gson.fromJson(notifyJson, new TypeToken<List<MsgNotifyModel>>() {
                    }.getType());
                    if (notifyModels != null && notifyModels.size() > 0) {
                        for (MsgNotifyModel model : notifyModels) {
                            dispatchNotify(model.getFrom(), model.getType(), model.getGtype(), model.getGid(), model.getSeq_from(), model.getSeq_to());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 65561: {
                //接收消息
                int gid = JsonUtil.getInt(msg, "u_g_id", 0);
                int gtype = JsonUtil.getInt(msg, "gtype", 0);
                final int destType = JsonUtil.getInt(msg, "type", 0);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONObject head = JsonUtil.getJSONObject(msg, "head", null);
                    String pid = null;
                    try {
                        if (head != null) {
                            pid = head.getString("pid");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String msgJson = jsonObject.getString("msg");
                    Gson gson = new Gson();
                    List<MessageModel> messageModels;
                    try {
                        messageModels = gson.fromJson(msgJson, new TypeToken<List<MessageModel>>() {
                        }.getType());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (AppState.chatActive && gid == AppState.currentChatId) {
                            dispatcher.obtainMessage(4097, msg).sendToTarget();
                        } else {
                            dispatcher.obtainMessage(4098, msg).sendToTarget();
                        }
                        return;
                    }
                    messageModels = ListUtil.filterNull(messageModels);
                    if (messageModels == null || messageModels.size() <= 0) {
                        RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao().find(gid, destType, gtype, gid);
                        if (recvInfoModel != null && recvInfoModel.getTimestamp() == 0) {
                            recvInfoModel.setUpdateTime(System.currentTimeMillis());
                            recvInfoModel.setTimestamp(System.currentTimeMillis() / 1000);
                            DatabaseHelper.getInstance().getSessionDao().save(recvInfoModel);
                        }
                        if (AppState.chatActive && gid == AppState.currentChatId) {
                            dispatcher.obtainMessage(4097, msg).sendToTarget();
                        } else {
                            dispatcher.obtainMessage(4098, msg).sendToTarget();
                        }
                        return;
                    }
                    MessageModel messageModel = messageModels.get(0);
                    if (messageModel == null) {
                        if (AppState.chatActive && gid == AppState.currentChatId) {
                            dispatcher.obtainMessage(4097, msg).sendToTarget();
                        } else {
                            dispatcher.obtainMessage(4098, msg).sendToTarget();
                        }
                    } else {
                        if (messageModel.getFrom() == 12) {
                            RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao().find(gid, destType, gtype, gid);
                            if (recvInfoModel == null) {
                                recvInfoModel = new RecvInfoModel();
                                recvInfoModel.setFromId(messageModel.getFrom());
                                recvInfoModel.setType(destType);
                                recvInfoModel.setgType(gtype);
                                recvInfoModel.setGid(gid);
                                recvInfoModel.setMsgType(messageModel.getMsgtype());
                            }
                            messageModel.setRecvInfoModel(recvInfoModel);
                            if (DeviceInfo.isBackground(BaseApplication.getInstance())) {
                                Message appMsg = uiHandler.obtainMessage(1, messageModel);
                                uiHandler.sendMessageDelayed(appMsg, 500);
                            } else {
                                Intent intent = new Intent(BaseActivity.ACTION_APP_MSG);
                                intent.putExtra(BaseActivity.EXTRA_APP_MSG_DATA, messageModel);
                                BaseApplication.getInstance().sendBroadcast(intent);
                            }
                            return;
                        }
                        int from = messageModel.getFrom();
                        if (from == AppPreferences.getInstance().getUid()) {
                            from = messageModel.getTo();
                        }
                        int type = messageModel.getType();
                        RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao().find(from, type, gtype, gid);
                        long atMeMsgKey = 0;
                        if (recvInfoModel != null) {
                            atMeMsgKey = recvInfoModel.getAtMeMsgKey();
                        }
                        int atMeCount = countAtMeMessages(messageModels, atMeMsgKey);
                        int unReadCount = countVisibleMessages(messageModels);
                        boolean needUpdate = false;
                        if (recvInfoModel == null) {
                            recvInfoModel = new RecvInfoModel();
                            recvInfoModel.setFromId(from);
                            recvInfoModel.setType(type);
                            recvInfoModel.setgType(gtype);
                            recvInfoModel.setGid(gid);
                            recvInfoModel.setMsgType(messageModel.getMsgtype());
                            recvInfoModel.setMsg(ListUtil.getMsgSummary(messageModel));
                            recvInfoModel.setAtMeCount(atMeCount);
                            recvInfoModel.setUpdateTime(System.currentTimeMillis());
                            recvInfoModel.setTimestamp(messageModels.get(0).getTimestamp());
                            needUpdate = true;
                            DatabaseHelper.getInstance().getSessionDao().save(recvInfoModel);
                        } else if (!"pull_msg_manually".equals(pid)) {
                            long seq = DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(from, type, gtype, gid);
                            recvInfoModel.setMsgType(messageModel.getMsgtype());
                            if (TextUtils.isEmpty(recvInfoModel.getMsg()) || messageModel.getSeq() >= seq) {
                                recvInfoModel.setMsg(ListUtil.getMsgSummary(messageModel));
                            }
                            recvInfoModel.setAtMeCount(recvInfoModel.getAtMeCount() + atMeCount);
                            recvInfoModel.setUpdateTime(System.currentTimeMillis());
                            recvInfoModel.setTimestamp(messageModels.get(0).getTimestamp());
                            needUpdate = true;
                        }
                        if (recvInfoModel.getTimestamp() == 0) {
                            needUpdate = true;
                            recvInfoModel.setTimestamp(messageModels.get(0).getTimestamp());
                        }
                        if (TextUtils.isEmpty(recvInfoModel.getMsg())) {
                            needUpdate = true;
                            recvInfoModel.setMsg(ListUtil.getMsgSummary(messageModel));
                        }
                        int what;
                        if (AppState.chatActive && gid == AppState.currentChatId) {
                            what = 4097;
                            recvInfoModel.setUnReadCount(0);
                        } else {
                            for (int i = 0; i < messageModels.size(); i++) {
                                MessageModel m = messageModels.get(i);
                                int fromId = m.getFrom();
                                int sessionType = m.getType();
                                if (fromId == AppPreferences.getInstance().getUid()) {
                                    m.setSendType(MessageModel.MSG_SEND_TYPE_SEND);
                                } else {
                                    m.setSendType(MessageModel.MSG_SEND_TYPE_RECEIVE);
                                }
                                if (sessionType == 1) {
                                    m.setGuid(gid);
                                }
                                m.setIsRead(MessageModel.MSG_READ_STATE_UNREAD);
                                m.setSendState(MessageModel.MSG_SEND_STATE_SUCCESS);
                                long timestamp = m.getTimestamp();
                                timestamp = PrecisionUtils.truncateDigits(timestamp, 13);
                                m.setTimestamp(timestamp);
                                DatabaseHelper.getInstance().getMessageDao().insertMessage(m);
                            }
                            recvInfoModel.setUnReadCount(recvInfoModel.getUnReadCount() + unReadCount);
                            messageModel.setRecvInfoModel(recvInfoModel);
                            if (messageModel.getRecvInfoModel() != null) {
                                if (uiHandler.hasMessages(1)) {
                                    uiHandler.removeMessages(1);
                                }
                                if (recvInfoModel.getIsUnDisturb() == 0 && unReadCount > 0) {
                                    Message appMsg = uiHandler.obtainMessage(1, messageModel);
                                    uiHandler.sendMessageDelayed(appMsg, 500);
                                }
                            }
                            what = 4098;
                        }
                        if (needUpdate) {
                            DatabaseHelper.getInstance().getSessionDao().save(recvInfoModel);
                        }
                        dispatcher.obtainMessage(what, msg).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (AppState.chatActive && gid == AppState.currentChatId) {
                        dispatcher.obtainMessage(4097, msg).sendToTarget();
                    } else {
                        dispatcher.obtainMessage(4098, msg).sendToTarget();
                    }
                }
                break;
            }
            case 65562: {
                final int type = ListUtil.getInt("type", msg, 0);
                final int gid = ListUtil.getInt("gid", msg, 0);
                final int gtype = ListUtil.getInt("gtype", msg, 0);
                final long seqFrom = ListUtil.getLong("seq_from", msg, -1L);
                final long seqTo = ListUtil.getLong("seq_to", msg, -1L);
                final int from = ListUtil.getInt("from", msg, 0);
                dispatchNotify(from, type, gtype, gid, seqFrom, seqTo);
                if (!AppState.chatActive) {
                    AppPreferences.getInstance().setHasNewMsg(true);
                    EventBus.getDefault().post(new MessageCounter(17));
                    return;
                }
                break;
            }
            default:
                return;
        }
    }

    public void addListener(ChatMessageBundler chatMessageBundler, String key) {
        if (dispatcher != null && !dispatcher.isRegistered(chatMessageBundler, key)) {
            dispatcher.register(chatMessageBundler, key);
        }
    }

    public void removeListener(ChatMessageBundler chatMessageBundler, String key) {
        if (dispatcher != null && dispatcher.isRegistered(chatMessageBundler, key)) {
            dispatcher.unregister(chatMessageBundler, key);
        }
    }

    public void cancelMessages(final int what) {
        if (dispatcher != null) {
            dispatcher.removeMessages(what);
        }
    }

    /**
     * 分发消息同步事件
     */
    private void dispatchNotify(int from, final int type, int gtype, int gid, long seqFrom, long seqTo) {
        switch (type) {
            case 3:
            case 13:
                break;
            case 14:
                if (seqFrom != 0 || seqTo != 0){
                    ApiRequests.fetchMessageSeq(BaseApplication.getInstance(), 0, from, gtype, gid, seqFrom, seqTo, this, "get_unread_msg_count");
                }
                break;
            case 15:
                EventBus.getDefault().post(new MessageCounter(6));
                break;
            case 17:
                EventBus.getDefault().post(new MessageCounter(7));
                break;
            case 18:
                EventBus.getDefault().post(new MessageCounter(8));
                break;
            default:
                //200毫秒内连续到达的通知延迟处理
                Object[] params = new Object[6];
                params[0] = type;
                params[1] = from;
                params[2] = gtype;
                params[3] = gid;
                params[4] = seqFrom;
                params[5] = seqTo;
                long time = System.currentTimeMillis();
                if (time - lastDispatchTime < 200) {
                    Message msg = uiHandler.obtainMessage(2, params);
                    uiHandler.sendMessageDelayed(msg, 200);
                } else {
                    Message msg = uiHandler.obtainMessage(2, params);
                    uiHandler.sendMessageDelayed(msg, 0);
                }
                lastDispatchTime = time;
                break;
        }
    }

    /**
     * 统计未读消息条数
     */
    private int countVisibleMessages(List<MessageModel> messageModels) {
        int unReadCount = 0;
        if (messageModels == null || messageModels.size() == 0) {
            return unReadCount;
        }
        int uid = AppPreferences.getInstance().getUid();
        int size = messageModels.size();
        for (int i = 0; i < size; i++){
            MessageModel m = messageModels.get(i);
            if (m.getMsgtype() == MessageModel.MSG_TYPE_MIDDLE_MSG) {
                continue;
            }
            boolean inMaskList = false;
            int[] maskList = m.getMask_list();
            if (maskList != null && maskList.length > 0) {
                for (int mask: maskList){
                    if (uid == mask) {
                        inMaskList = true;
                        break;
                    }
                }
            }
            boolean inWhiteList = true;
            int[] whiteList = m.getWhite_list();
            if (whiteList != null && whiteList.length > 0){
                inWhiteList = false;
                for (int mask: whiteList) {
                    if (uid == mask) {
                        inWhiteList = true;
                        break;
                    }
                }
            }
            if (!inMaskList && inWhiteList) {
                unReadCount++;
            }
        }
        return unReadCount;
    }

    private int countAtMeMessages(List<MessageModel> messageModels, long atMeMsgKey) {
        int atMeCount = 0;
        if (messageModels == null || messageModels.size() == 0) {
            return atMeCount;
        }

        String myName = null;
        MineInfo user = DatabaseHelper.getInstance().getUserInfoDao().findCurrentUser();
        if (user != null) {
            myName = user.getName();
        }

        if (myName == null) {
            return atMeCount;
        }

        int uid = AppPreferences.getInstance().getUid();
        for (int i = 0; i < messageModels.size(); i++) {
            MessageModel m = messageModels.get(i);
            if (m.getSeq() <= atMeMsgKey) {
                continue;
            }
            int from = m.getFrom();
            int msgType = m.getMsgtype();
            int type = m.getType();
            int gtype = m.getGtype();
            int to = m.getTo();
            if (uid == from){
                continue;
            }
            if (type != 1) {
                continue;
            }
            if (msgType != 0){
                continue;
            }
            if (m.getMsg().indexOf("@" + myName + AppState.fieldSeparator) != -1){
                AtMsgModel at = new AtMsgModel();
                at.setSeq(m.getSeq());
                at.setgType(gtype);
                at.setgId(to);
                if (DatabaseHelper.getInstance().getAtMsgDao().saveIfAbsent(at)){
                    atMeCount++;
                }
            }
        }

        return atMeCount;
    }

    public static void setPendingMessage(MessageModel messageModel) {
        pendingMessage.set(messageModel);
    }

    public static MessageModel takePendingMessage() {
        MessageModel messageModel = pendingMessage.get();
        if (messageModel != null) {
            pendingMessage.set(null);
        }
        return messageModel;
    }

    @Override
    public void onResponse(JSONObject data, int code, String msg, String method) {
        if (code == 0) {
            if ("get_unread_msg_count".equals(method)) {
                Gson gson = new Gson();
                MsgNotifyModel model = gson.fromJson(data.toString(), MsgNotifyModel.class);
                if (model == null) {
                    return;
                }
                List<UnreadModel> unreadModelList = model.getList();
                if (unreadModelList != null && unreadModelList.size() != 0) {
                    for (UnreadModel unreadModel : unreadModelList) {
                        DatabaseHelper.getInstance().getMessageDao().updateUnreadCount(model.getFrom(), model.getType(), model.getGtype(), model.getGid(), unreadModel.getSeq(), unreadModel.getNumber());
                    }
                }
            }
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * 处理接收到的消息
     */
    private static class MessageHandler extends Handler {

        private WeakReference<MessageReceiver> weakReference;

        MessageHandler(MessageReceiver messageReceiver) {
            weakReference = new WeakReference<>(messageReceiver);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        MessageModel messageModel = (MessageModel) msg.obj;
                        NotificationHelper.getInstance().showMessageNotification(messageModel);
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        try {
                            final Object[] obj = (Object[]) msg.obj;
                            final int dtype = (int) obj[0];
                            final int dfrom = (int) obj[1];
                            final int dgtype = (int) obj[2];
                            final int dst = (int) obj[3];
                            final long seqFrom = (long) obj[4];
                            final long seqTo = (long) obj[5];
                            if (seqFrom == seqTo && seqFrom > 0 && seqTo > 0) {
                                final String tag = "get_withdraw_msg";
                                switch (dtype) {
                                    case 0:
                                        ApiRequests.pullMessagesBySeq(dtype, dfrom, dgtype, seqFrom, seqTo, tag);
                                        break;
                                    case 1:
                                        ApiRequests.pullMessagesBySeq(dtype, dst, dgtype, seqFrom, seqTo, tag);
                                        break;
                                    default:
                                        ApiRequests.pullMessagesBySeq(dtype, dfrom, dgtype, seqFrom, seqTo, tag);
                                        break;
                                }
                            } else {
                                ApiRequests.pullMessages(dtype, dfrom, dgtype, dst);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
