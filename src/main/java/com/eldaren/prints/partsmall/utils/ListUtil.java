/*
 * Helpers for the chat code. The frame readers wrap JsonUtil with the defaults the push handling
 * uses. The list helpers guard against null lists, null items and bad indexes. Both summary
 * methods share summarize and differ only in whether missing text becomes "" or stays null.
 */
package com.eldaren.prints.partsmall.utils;

import android.text.TextUtils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息工具类
 * <ul>
 * <li>推送帧字段读取(cmd, ret 等)</li>
 * <li>消息列表过滤</li>
 * <li>消息摘要文字</li>
 * </ul>
 */
public class ListUtil {

    /**
     * The command of a pushed frame: head.cmd, or a top-level cmd when there is no head. Bad JSON
     * gives 0, which no handler uses.
     */
    public static int parseCmd(String json) {
        // head is looked up first: {"head":{"cmd":3},"cmd":5} gives 3, while {"head":{},"cmd":5}
        // has no head.cmd and falls through to 5.
        JSONObject head = JsonUtil.getJSONObject(json, "head", null);
        if (head != null && head.has("cmd")) {
            return JsonUtil.getInt(head, "cmd", 0);
        }
        return JsonUtil.getInt(json, "cmd", 0);
    }

    /**
     * The top-level "ret" of a reply, -1 when it is missing or the JSON is bad.
     */
    public static int getStatusCode(String json) {
        // A reply without ret therefore cannot be told apart from one whose ret is -1.
        return JsonUtil.getInt(json, "ret", -1);
    }

    /**
     * Same as JsonUtil.getInt, with the key first.
     */
    public static int getInt(String key, String json, int def) {
        return JsonUtil.getInt(json, key, def);
    }

    /**
     * Same as JsonUtil.getLong, with the key first.
     */
    public static long getLong(String key, String json, long def) {
        return JsonUtil.getLong(json, key, def);
    }

    /**
     * A new list without the null items, in the same order. A null list gives an empty list.
     */
    public static List<MessageModel> filterNull(List<MessageModel> list) {
        // A new list is always returned, so callers may change it without touching the input.
        List<MessageModel> result = new ArrayList<MessageModel>();
        if (list != null) {
            for (MessageModel model : list) {
                if (model != null) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * The timestamp of the message at index, or 0 when the list is null, the index is out of range
     * (for example -1 for the first row) or the item is null.
     */
    public static long getTimestampAt(List<MessageModel> list, int index) {
        // The index checks come before get, so no IndexOutOfBoundsException reaches the caller;
        // index -1 and index size() both give 0.
        if (list == null || index < 0 || index >= list.size() || list.get(index) == null) {
            return 0;
        }
        return list.get(index).getTimestamp();
    }

    /**
     * Text shown for a message in the session list: the text itself for text-like messages, a
     * label for image (1), voice (5), video (6) and link or card messages (3, 4, 8). Never null.
     */
    public static String getMsgSummary(MessageModel message) {
        String summary = summarize(message);
        // Turns summarize's null into "", so a null message or an empty text shows as a blank
        // line.
        return summary == null ? "" : summary;
    }

    /**
     * As getMsgSummary, but null for a null message or a text message without text, so the
     * notification can fall back to its own wording.
     */
    public static String getMessageContent(MessageModel message) {
        return summarize(message);
    }

    private static String summarize(MessageModel message) {
        if (message == null) {
            return null;
        }
        int labelRes;
        // The cases come from MessageModel's type constants. Any type not listed falls to default
        // and is summarized by its text.
        switch (message.getMsgtype()) {
            case MessageModel.MSG_TYPE_IMAGE:
                labelRes = R.string.text_msg_summary_image;
                break;
            case MessageModel.MSG_TYPE_AUDIO:
                labelRes = R.string.text_msg_summary_audio;
                break;
            case MessageModel.MSG_TYPE_VIDEO:
                labelRes = R.string.text_msg_summary_video;
                break;
            case MessageModel.MSG_TYPE_LINK_IMAGE:
            case MessageModel.MSG_TYPE_LINK_TEXT_AND_IMAGE:
            case MessageModel.MSG_TYPE_TEXT_AND_IMAGE_DESC:
                labelRes = R.string.text_msg_summary_link;
                break;
            default:
                // Text and the other text-like types show their own text.
                return TextUtils.isEmpty(message.getMsg()) ? null : message.getMsg();
        }
        // Labels are read through the application instance, so this works from code that has no
        // Activity, such as notifications.
        return BaseApplication.getInstance().getString(labelRes);
    }
}
