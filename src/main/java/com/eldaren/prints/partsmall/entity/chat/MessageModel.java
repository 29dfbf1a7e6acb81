/*
 * Holds one chat message, or a conversation entry with its unread count, as a serializable record.
 * Its int fields carry codes that callers compare against the constants declared here: chat kind,
 * message type, read state, send state, send direction and group type. Two comparators sort
 * messages by timestamp, ascending or descending. deepCopy gives an independent copy by
 * serializing the whole object graph and reading it back.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class MessageModel implements Serializable {

    public static final int MSG_CHAT_SINGLE = 0;        //单聊
    public static final int MSG_CHAT_GROUP = 1;         //群聊

    public static final int MSG_TYPE_TEXT = 0;                //文本
    public static final int MSG_TYPE_IMAGE = 1;                //图片
    public static final int MSG_TYPE_LINK_TEXT = 2;
    public static final int MSG_TYPE_LINK_IMAGE = 3;
    public static final int MSG_TYPE_LINK_TEXT_AND_IMAGE = 4;
    public static final int MSG_TYPE_AUDIO = 5;
    public static final int MSG_TYPE_VIDEO = 6;
    public static final int MSG_TYPE_TEXT_AND_BUTTON = 7;        //超链接和按钮
    public static final int MSG_TYPE_TEXT_AND_IMAGE_DESC = 8;   //标题和图属性说明

    public static final int MSG_READ_STATE_UNREAD = 0;  //未读
    public static final int MSG_READ_STATE_READED = 1;  //已读

    public static final int MSG_SEND_STATE_FAILED = 0;      //失败
    public static final int MSG_SEND_STATE_SUCCESS = 1;     //成功
    public static final int MSG_SEND_STATE_SENDING = 2;     //发送中

    public static final int MSG_SEND_TYPE_SEND = 0;         //自己发送
    public static final int MSG_SEND_TYPE_RECEIVE = 1;      //自己接收

    public static final int MSG_G_TYPE_COMPANY = 0;          //公司群
    public static final int MSG_G_TYPE_ASK_ASSISTANT = 4;    //询价助理
    public static final int MSG_G_TYPE_SUPPLIER_ASSISTANT = 5; //供应商助理
    public static final int MSG_G_TYPE_SERVICER_ASSISTANT = 6; //售后助理
    public static final int MSG_G_TYPE_DISCUSS = 10;        //讨论组

    public static final int MSG_G_FROM_TYPE_COMMON = 0;     //普通群消息
    public static final int MSG_INVITE_NOTICE = 2;          //您的好友邀请您参加群聊
    public static final int MSG_INVITED_NOTICE = 3;         //您已加入群聊
    public static final int MSG_TYPE_DROPPED_FROM_DISCUSS = 15;     //被踢出讨论组
    public static final int MSG_TYPE_ADDED_TO_DISCUSS = 17;         //添加到讨论组
    public static final int MSG_TYPE_MIDDLE_MSG = 17;          //中部提示消息
    public static final int MSG_TYPE_GROUP_MSG_ARE_READ_BY_OTHER = 13;           //您发的群消息已处理
    public static final int MSG_TYPE_SINGLE_MSG_ARE_READ_BY_OTHER = 14;           //您发的单消息已处理
    public static final int MSG_TYPE_CHANGE_GROUP_CHAT_NAME = 18;           //修改群聊名称
    public static final int REQUEST_ASSIS_BUSINESS_ID_ELDAREN = 0;
    public static final int REQUEST_ASSIS_BUSINESS_ID_SUPPLIER = 1;          //供应商
    public static final int REQUEST_ASSIS_BUSINESS_ID_SERVER = 2;            //售后
    public static final int REQUEST_ASSIS_TYPE_DEFAULT = 0;                  //默认类型
    public static final int REQUEST_ASSIS_MARK_DEFAULT = 0;                  //客户默认
    public static final int REQUEST_ASSIS_MARK_TROUBLE = 1;                  //客户问题
    public static final int REQUEST_ASSIS_MARK_OTHER = 2;                    //其它人员
    public static final int REQUEST_ASSIS_MARK_GOODS = 1;                    //查看商品
    public static final int REQUEST_ASSIS_MARK_ORDER = 2;                    //查看订单

    public static final int ACTION_CODE_TEXT_URL_LINK = 1;

    /**
     * Message id, kept apart from seq, which holds the ordering number.
     */
    private long msgkey;                //消息id
    private long seq;                   //序号
    /**
     * Compared with MSG_CHAT_SINGLE (0) or MSG_CHAT_GROUP (1).
     */
    private int type;                   //0:单聊；1:群聊
    private int from;                   //消息发送方
    private int to;                     //消息接受方
    private int msgtype;                //消息类型
    private String msg;                 //消息内容
    private long timestamp;             //消息时间
    private int guid;                   //群id
    /**
     * Compared with the MSG_G_TYPE_* codes, e.g. 10 for a discussion group.
     */
    private int gtype;                  //群类型
    private ExtModel ext;               //扩展内容
    /**
     * An int, not a boolean: 0 is unread and 1 is read, matching MSG_READ_STATE_*.
     */
    private int isRead;                 //是否已读,0:未读,1:已读
    private int sendState;              //消息发送状态,0:发送失败,1:发送成功,2:发送中
    /**
     * Exposed through getSendType and setSendType despite the lower-case field name; 0 is sent by
     * this user and 1 is received.
     */
    private int sendtype;               //消息发送类型,0:自己发送,1:自己接收
    private String path;                //录音地址(录音或图片)
    /**
     * No constructor sets this; it stays 0 unless setFileTime is called.
     */
    private int fileTime;               //语音消息录音时间
    private RecvInfoModel recvInfoModel;
    private int unReadCount;
    /**
     * Width and height are set only by the longer constructor; the shorter one passes 0 for both.
     */
    private int w;
    private int h;
    private int[] mask_list;    //打码
    private int[] white_list;   //解码
    private ReplaceModel replace;

    public MessageModel() {
    }

    /**
     * Delegates with w and h of 0. Fields not in the parameter list (ext, fileTime, recvInfoModel,
     * mask_list, white_list, replace) keep null or 0 until set.
     */
    public MessageModel(long msgkey, long seq, int type, int from, int to, int msgtype, int gtype, int guid,
                        String msg, String path, int unReadCount,
                        long timestamp, int isRead, int sendState, int sendtype) {
        this(msgkey, seq, type, from, to, msgtype, gtype, guid, msg, 0, 0, path, unReadCount,
                timestamp, isRead, sendState, sendtype);
    }

    /**
     * Takes gtype before guid, the reverse of the field order; both are ints, so swapped arguments
     * compile silently.
     */
    public MessageModel(long msgkey, long seq, int type, int from, int to, int msgtype, int gtype, int guid,
                        String msg, int w, int h, String path, int unReadCount,
                        long timestamp, int isRead, int sendState, int sendtype) {
        this.msgkey = msgkey;
        this.seq = seq;
        this.type = type;
        this.from = from;
        this.to = to;
        this.msgtype = msgtype;
        this.gtype = gtype;
        this.guid = guid;

        this.msg = msg;
        this.path = path;
        this.unReadCount = unReadCount;
        this.w = w;
        this.h = h;

        this.timestamp = timestamp;
        this.isRead = isRead;
        this.sendState = sendState;
        this.sendtype = sendtype;
    }

    @Override
    public String toString() {
        // Prints every field except fileTime. Arrays.toString prints "null" for a missing array,
        // so a null mask_list or white_list does not throw.
        return "MessageModel{" +
                "msgkey=" + msgkey +
                ", seq=" + seq +
                ", type=" + type +
                ", from=" + from +
                ", to=" + to +
                ", msgtype=" + msgtype +
                ", msg='" + msg + '\'' +
                ", timestamp=" + timestamp +
                ", guid=" + guid +
                ", gtype=" + gtype +
                ", ext=" + ext +
                ", isRead=" + isRead +
                ", sendState=" + sendState +
                ", sendtype=" + sendtype +
                ", path='" + path + '\'' +
                ", recvInfoModel=" + recvInfoModel +
                ", unReadCount=" + unReadCount +
                ", w=" + w +
                ", h=" + h +
                ", mask_list=" + Arrays.toString(mask_list) +
                ", white_list=" + Arrays.toString(white_list) +
                ", replace=" + replace +
                '}';
    }

    public long getMsgkey() {
        return msgkey;
    }

    public void setMsgkey(long msgkey) {
        this.msgkey = msgkey;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the int read flag rather than a boolean, so callers compare it with
     * MSG_READ_STATE_READED instead of using it in a condition.
     */
    public int isRead() {
        return isRead;
    }

    public void setIsRead(int msgState) {
        this.isRead = msgState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getSendType() {
        return sendtype;
    }

    public void setSendType(int sendtype) {
        this.sendtype = sendtype;
    }

    public RecvInfoModel getRecvInfoModel() {
        return recvInfoModel;
    }

    public void setRecvInfoModel(RecvInfoModel recvInfoModel) {
        this.recvInfoModel = recvInfoModel;
    }

    public int getGuid() {
        return guid;
    }

    public void setGuid(int guid) {
        this.guid = guid;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public ExtModel getExt() {
        return ext;
    }

    public void setExt(ExtModel ext) {
        this.ext = ext;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileTime() {
        return fileTime;
    }

    public void setFileTime(int fileTime) {
        this.fileTime = fileTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int[] getMask_list() {
        return mask_list;
    }

    public void setMask_list(int[] mask_list) {
        this.mask_list = mask_list;
    }

    public int[] getWhite_list() {
        return white_list;
    }

    public void setWhite_list(int[] white_list) {
        this.white_list = white_list;
    }

    public ReplaceModel getReplace() {
        return replace;
    }

    public void setReplace(ReplaceModel replace) {
        this.replace = replace;
    }

    //按timestamp升序
    public static Comparator<MessageModel> orderByTimeStamp = (model1, model2) -> {
        // Compares longs directly rather than subtracting them, since a long difference cast to
        // int can overflow and flip the sign. Equal timestamps return 0, so a stable sort such as
        // Collections.sort keeps their existing order.
        int compare;
        if (model1.getTimestamp() > model2.getTimestamp()) {
            compare = 1;
        } else if (model1.getTimestamp() == model2.getTimestamp()) {
            compare = 0;
        } else {
            compare = -1;
        }
        return compare;
    };

    //按timestamp降序
    public static Comparator<MessageModel> orderByTimestampDesc = new Comparator<MessageModel>() {
        @Override
        public int compare(MessageModel messageModel, MessageModel messageModel1) {
            // Reverses the ascending rule, so newer messages come first; e.g. timestamps 100 and
            // 200 give compare = 1, which places 200 before 100.
            return compareModels(messageModel, messageModel1);
        }

        private int compareModels(MessageModel model1, MessageModel model2) {
            if (model1.getTimestamp() < model2.getTimestamp()) {
                return 1;
            } else if (model1.getTimestamp() == model2.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * 深拷贝
     */
    public Object deepCopy() throws IOException, ClassNotFoundException {
        //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // writeObject walks the whole object graph, so ext, recvInfoModel and replace must also be
        // Serializable or an IOException is thrown. The arrays and nested objects are rebuilt, so
        // the copy shares no mutable references with this instance.
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        //将流序列化成对象
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        // readObject returns Object, so callers must cast the result to MessageModel; its
        // ClassNotFoundException is why the method declares it.
        return ois.readObject();
    }

}
