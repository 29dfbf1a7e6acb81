/*
 * Builds JSON request bodies for a chat and parts-shopping backend and sends them either over the
 * shared long-lived connection held in BaseApplication.connection or as HTTP POSTs through
 * HttpHelper. Nearly every body carries a "head" object from buildHead holding a numeric command,
 * the user id, the app type, a pid string, a fixed protocol version, the app version code and,
 * except for pings, the session token. Chat methods read the message DAO first to choose sequence
 * numbers and local keys, while HTTP methods funnel through sendRequest, or sendRequestToUrl for
 * other endpoints, and report results to a ResultCallback. The only shared mutable state is
 * reportCount, which bounds the retry chain started by reportStart.
 */
package com.eldaren.prints.partsmall.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.PartInfo;
import com.eldaren.prints.partsmall.entity.chat.ExtModel;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.service.PushService;
import com.eldaren.prints.partsmall.utils.AppInfoUtils;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
    /**
     * Counts attempts in the reportStart retry chain; it is static, so every chain shares it, and
     * it is only set back to 0 by a call that finds it already at 5.
     */
    private static int reportCount = 0;

    /**
     * Builds the header every request here shares. HTTP helpers pass their caller's tag in as pid,
     * so the tag travels in the head; socket helpers pass fixed names such as "login" or
     * "send_msg". A JSONException is only printed, so the returned head may hold only the fields
     * put before the failure.
     */
    private static JSONObject buildHead(int cmd, String pid) {
        JSONObject head = new JSONObject();
        try {
            // App info is read from the application context on every call, so the version code
            // sent as "appver" always matches the running build.
            AppInfoUtils.AppInfo appInfo = AppInfoUtils.getAppInfo(BaseApplication.getContext());
            head.put("cmd", cmd);
            head.put("uid", AppPreferences.getInstance().getUid());
            head.put("apptype", AppConstants.PLATFORM_TYPE);
            head.put("pid", pid);
            // The protocol version is fixed at 2 for every request built in this class.
            head.put("ver", 2);
            head.put("appver", appInfo.getVersionCode());
            // Only a pid of exactly "ping" leaves out the session token, so an HTTP caller that
            // passed "ping" as its tag would also send no "sid".
            if (!"ping".equals(pid)) {
                head.put("sid", AppPreferences.getInstance().getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * Sends a body that is only a head; the server has to identify the user from the uid and sid
     * fields that buildHead fills in from AppPreferences.
     */
    public static void sendLogin() {
        JSONObject login = new JSONObject();
        try {
            login.put("head", buildHead(65554, "login"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // BaseApplication.connection is used directly, so it must already be created before any
        // socket method in this class runs.
        BaseApplication.connection.send(login.toString());
    }

    /**
     * Mirrors sendLogin with its own command and a "logout" pid; nothing is cleared locally here.
     */
    public static void sendLogout() {
        JSONObject logout = new JSONObject();
        try {
            logout.put("head", buildHead(65556, "logout"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseApplication.connection.send(logout.toString());
    }

    /**
     * Static synchronized, so it shares the ApiRequests.class lock with createMessage and the two
     * never run at the same time.
     */
    public synchronized static void sendPing() {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(101, "ping"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other socket calls, the ping is handed to send as bytes; String.getBytes()
        // uses the platform default charset.
        BaseApplication.connection.send(data.toString().getBytes());
    }

    public static void startPushService() {
        PushService.start(BaseApplication.getContext());
    }

    // after the local login info is cleared: restart the push connection (as startPushService)
    public static void logout() {
        startPushService();
    }

    /**
     * Asks the server for messages after the highest sequence already stored for this
     * conversation. For group chat the conversation id is groupId, otherwise uid; for example a
     * private chat with uid 7 and local max seq 120 sends u_g_id 7, seq_from 120 and seq_to 0.
     */
    public static void pullMessages(int type, int uid, int targetType, int groupId) {
        int target = uid;
        if (type == MessageModel.MSG_CHAT_GROUP) {
            target = groupId;
        }
        // The DAO key (target, type, targetType, groupId) is the same tuple createMessage uses, so
        // pulled and locally created messages are counted against one sequence.
        long lastSeq = DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(target, type, targetType, groupId);
        JSONObject head = buildHead(65560, "pull_msg");
        JSONObject data = new JSONObject();
        try {
            data.put("head", head);
            data.put("type", type);
            data.put("u_g_id", target);
            data.put("seq_from", lastSeq);
            data.put("seq_to", 0);
            data.put("gtype", targetType);
            // The send sits inside the try, so if any field fails to be put nothing is sent at
            // all.
            BaseApplication.connection.send(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as pullMessages but with a caller-chosen range; the String seq argument becomes
     * the head's pid and is not a sequence number.
     */
    public static void pullMessagesBySeq(int type, int target, int targetType, long seqFrom, long seqTo, String seq) {
        JSONObject head = buildHead(65560, seq);
        JSONObject data = new JSONObject();
        try {
            data.put("head", head);
            data.put("type", type);
            data.put("u_g_id", target);
            data.put("seq_from", seqFrom);
            data.put("seq_to", seqTo);
            data.put("gtype", targetType);
            BaseApplication.connection.send(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the very instance it was given; postMessage reads it but neither changes nor saves
     * it, so persistence must already have happened, as createMessage does.
     */
    public static MessageModel sendMessage(MessageModel message) {
        postMessage(message);
        return message;
    }

    /**
     * A null message is ignored without any send or error.
     */
    private static void postMessage(MessageModel message) {
        if (message != null) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("msgkey", message.getMsgkey());
                msg.put("type", message.getType());
                msg.put("from", message.getFrom());
                msg.put("to", message.getTo());
                msg.put("msgtype", message.getMsgtype());
                msg.put("msg", message.getMsg());
                msg.put("timestamp", message.getTimestamp());
                msg.put("gtype", message.getGtype());
                msg.put("w", message.getW());
                msg.put("h", message.getH());
                ExtModel extModel = message.getExt();
                if (extModel != null) {
                    // The ext model is serialised by Gson and parsed back into a JSONObject so it
                    // nests in the body as an object rather than as a quoted string; "ext" is left
                    // out when there is no ext.
                    Gson gson = new Gson();
                    msg.put("ext", new JSONObject(gson.toJson(extModel)));
                }
                JSONObject data = new JSONObject();
                data.put("head", buildHead(65558, "send_msg"));
                data.put("msg", msg);
                // Sending only after every field is put means a JSONException anywhere in the
                // message drops the whole send.
                BaseApplication.connection.send(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates an outgoing message, gives it a sequence number and a local key, and saves it before
     * returning. Being static synchronized keeps two threads in this class from reading the same
     * max values and producing equal keys.
     */
    public synchronized static MessageModel createMessage(int type, int msgtype, int to, int gtype, int gid, String msg,
            String path, int unReadCount) {
        // Like pullMessages, group chats are keyed by gid and all other types by the to user.
        int id = to;
        if (type == MessageModel.MSG_CHAT_GROUP) {
            id = gid;
        }
        long lastSeq = DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(id, type, gtype, gid);
        // Continues the stored sequence when there is one, otherwise starts from the current time;
        // for example lastSeq 57 gives 58, while lastSeq 0 gives System.currentTimeMillis().
        long maxSeq = lastSeq > 0 ? lastSeq + 1 : System.currentTimeMillis();
        long maxLocalKey = DatabaseHelper.getInstance().getMessageDao()
                .queryMaxMsgKey(id, type, gtype, gid);
        // Same rule for the local key but the test is equality with zero, so maxLocalKey 300 gives
        // 301 and 0 gives the current time in milliseconds.
        long localKey = maxLocalKey == 0 ? System.currentTimeMillis() : maxLocalKey + 1;
        // The message starts marked as read, in the sending state and with the send type, and the
        // resolved id is passed in two positions of the constructor.
        MessageModel message = new MessageModel(localKey, 0L, type, AppPreferences.getInstance().getUid(), id, msgtype,
                gtype, id, msg, path, unReadCount, maxSeq, MessageModel.MSG_READ_STATE_READED,
                MessageModel.MSG_SEND_STATE_SENDING, MessageModel.MSG_SEND_TYPE_SEND);
        // save to db
        DatabaseHelper.getInstance().getMessageDao().saveMessage(message);
        // Saving happens before the caller sends, so the message already exists in the database
        // when sendMessage posts it.
        return message;
    }

    public static void requestTempUid(Context context, String appKey, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983072, tag));
            data.put("app_key", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // encode is true here as in most requests; only requestAccountType and reportDeviceInfo
        // pass false, and its meaning lies in HttpHelper.postRequest.
        sendRequest(context, data, true, callback);
    }

    public static void requestHomeInfo(Context context, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983040, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Guests are identified by the device app key from DeviceInfo, while logged-in users rely only
     * on the uid and sid in the head.
     */
    public static void requestSeller(Context context, int sellerId, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65566, tag));
            data.put("seller_id", sellerId);
            if (!AppPreferences.getInstance().isLogin()) {
                data.put("app_key", DeviceInfo.getAppKey(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Uses command 0 in the head, as do fetchPeerSeq and withdrawMessage; this one names the user
     * as "from" while fetchPeerSeq names it as "peer_uid".
     */
    public static void fetchMessageSeq(Context context, int type, int uid, int gtype, int gid, long seqFrom, long seqTo, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(0, tag));
            data.put("type", type);
            data.put("from", uid);
            data.put("gtype", gtype);
            data.put("gid", gid);
            data.put("seq_from", seqFrom);
            data.put("seq_to", seqTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void fetchPeerSeq(Context context, int type, int peerUid, int gtype, int gid, long seqFrom, long seqTo, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(0, tag));
            data.put("type", type);
            data.put("peer_uid", peerUid);
            data.put("gtype", gtype);
            data.put("gid", gid);
            data.put("seq_from", seqFrom);
            data.put("seq_to", seqTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Identifies the message to withdraw by its conversation (type, from, gtype, gid) plus its
     * single seq.
     */
    public static void withdrawMessage(Context context, int type, int from, int gtype, int gid, long seq, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(0, tag));
            data.put("type", type);
            data.put("from", from);
            data.put("gtype", gtype);
            data.put("gid", gid);
            data.put("seq", seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Sends the type and page number as given; paging starts from whatever value the caller uses.
     */
    public static void requestPageList(Context context, int type, int page, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983076, tag));
            data.put("type", type);
            data.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestCancelReasons(Context context, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983070, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The query builder supplies every field and only the head is added, using the same command as
     * searchParts; a head key set by the builder would be replaced.
     */
    public static void searchPartInfo(Context context, PartInfo.QueryBuilder queryBuilder, String tag, ResultCallback callback) {
        JSONObject data = queryBuilder.build();
        try {
            // add head
            data.put("head", buildHead(983042, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestDeviceType(Context context, int deviceType, String tag, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(983068, tag));
            params.put("device_type", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    /**
     * Every filter is optional except seq and stock, which are always sent. For example an empty
     * search, price 0, sales 0 and brands [3, 5] give a body of head, seq, stock and brand_code
     * [3, 5] only.
     */
    public static void searchParts(Context context, int seq, String appkey, String search, int stock, int price, int sales
            , ArrayList<String> models, ArrayList<Integer> brands, ArrayList<Integer> warehouses
            , ArrayList<Integer> provinces, ArrayList<Integer> regions, ArrayList<Integer> partTypes
            , String tag, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(983042, tag));
            params.put("seq", seq);
            // Empty or null strings are left out rather than sent as "".
            if (!TextUtils.isEmpty(appkey)) {
                params.put("app_key", appkey);
            }
            if (!TextUtils.isEmpty(search)) {
                params.put("search", search);
            }
            params.put("stock", stock);
            // price and sales are sent only when nonzero, so 0 keeps the key out of the body.
            if (price != 0) {
                params.put("price", price);
            }
            if (sales != 0) {
                params.put("sales", sales);
            }
            // Each list becomes a JSON array only if it has entries, so a null list and an empty
            // list give the same body.
            if (models != null && models.size() > 0) {
                JSONArray arr = new JSONArray();
                for (String model : models) {
                    arr.put(model);
                }
                params.put("model", arr);
            }
            if (brands != null && brands.size() > 0) {
                JSONArray arr = new JSONArray();
                // The loops unbox Integer to int, so a null entry in a list would throw
                // NullPointerException, which the JSONException handler does not catch.
                for (int brand : brands) {
                    arr.put(brand);
                }
                params.put("brand_code", arr);
            }
            if (warehouses != null && warehouses.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int warehouse : warehouses) {
                    arr.put(warehouse);
                }
                params.put("warehouse", arr);
            }
            if (provinces != null && provinces.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int province : provinces) {
                    arr.put(province);
                }
                params.put("province", arr);
            }
            if (regions != null && regions.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int region : regions) {
                    arr.put(region);
                }
                params.put("region", arr);
            }
            if (partTypes != null && partTypes.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int partType : partTypes) {
                    arr.put(partType);
                }
                params.put("part_type", arr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    /**
     * Shares command 983048 with searchByModel; the "type" field tells them apart, 1 here and 2
     * there.
     */
    public static void searchByBrand(Context context, String search, int stock, ArrayList<Integer> brands, String tag, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(983048, tag));
            params.put("type", 1);
            if (!TextUtils.isEmpty(search)) {
                params.put("search", search);
            }
            params.put("stock", stock);
            if (brands != null && brands.size() > 0) {
                JSONArray arr = new JSONArray();
                for (int brand : brands) {
                    arr.put(brand);
                }
                params.put("brand_code", arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    /**
     * search is always put; on Android's JSONObject a null value removes the key, so a null model
     * sends no "search".
     */
    public static void searchByModel(Context context, String model, int stock, String tag, ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(983048, tag));
            params.put("type", 2);
            params.put("search", model);
            params.put("stock", stock);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    public static void requestPartDetail(Context context, String appkey, int partId, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983044, tag));
            if (!TextUtils.isEmpty(appkey)) {
                data.put("app_key", appkey);
            }
            data.put("part_id", partId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Add and remove share one command and differ by "type": 1 adds a tag by device name and
     * model, 2 removes one by its label id.
     */
    public static void addPartTag(Context context, int partId, int deviceNameId, int modelId, ResultCallback callback, String tag) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(65536, tag));
            params.put("type", 1);
            params.put("part_id", partId);
            params.put("device_name_id", deviceNameId);
            params.put("model_id", modelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    public static void removePartTag(Context context, int partId, int partLabelId, ResultCallback callback, String tag) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(65536, tag));
            params.put("type", 2);
            params.put("part_id", partId);
            params.put("part_label_id", partLabelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    public static void requestModels(Context context, String model, int deviceNameId, int brandId, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983054, tag));
            data.put("model", model);
            data.put("device_name_id", deviceNameId);
            data.put("brand_id", brandId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestPartLabels(Context context, int partId, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983052, tag));
            data.put("part_id", partId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Unlike the search methods, brand_list and pic are always present, as empty arrays when the
     * lists are null or empty.
     */
    public static void submitFeedback(Context context, String name, String phone, List<Integer> brands, List<String> pics, String desc, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65563, tag));
            // Same guest rule as requestSeller: the device app key is added only when no user is
            // logged in.
            if (!AppPreferences.getInstance().isLogin()) {
                data.put("app_key", DeviceInfo.getAppKey(context));
            }
            data.put("name", name);
            data.put("phone", phone);
            JSONArray brandList = new JSONArray();
            if (brands != null && brands.size() > 0) {
                for (int i : brands) {
                    brandList.put(i);
                }
            }
            data.put("brand_list", brandList);
            JSONArray picArray = new JSONArray();
            if (pics != null && pics.size() > 0) {
                for (String pic : pics) {
                    picArray.put(pic);
                }
            }
            data.put("pic", picArray);
            data.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Each goods entry sends its part id and the edited quantity from getEditNum, not any stored
     * quantity; a null or empty list still sends an empty part_list.
     */
    public static void addToCart(Context context, String appkey, List<Goods> gds, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65540, tag));
            if (!TextUtils.isEmpty(appkey)) {
                data.put("app_key", appkey);
            }
            JSONArray goods = new JSONArray();
            if (gds != null && gds.size() > 0) {
                for (Goods g : gds) {
                    JSONObject object = new JSONObject();
                    object.put("part_id", g.getPart_id());
                    object.put("num", g.getEditNum());
                    goods.put(object);
                }
            }
            data.put("part_list", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The app key is sent only when the caller passes a non-empty one, the same pattern used by
     * the cart, order and mine-info requests.
     */
    public static void requestAddressList(Context context, String appKey, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983064, tag));
            if (!TextUtils.isEmpty(appKey)) {
                data.put("app_key", appKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void updateCart(Context context, int type, List<Goods> gds, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65542, tag));
            data.put("type", type); // 0/删除 1/修改
            // cart_list: {"cart_id": , "num": }格式
            JSONArray goods = new JSONArray();
            // Items are referenced by cart_id here rather than part_id, so only entries already in
            // the cart can be updated.
            if (gds != null && gds.size() > 0) {
                for (Goods g : gds) {
                    JSONObject object = new JSONObject();
                    object.put("cart_id", g.getCart_id());
                    // Any type other than 1 sends each item as just its cart_id with no num.
                    if (type == 1) {
                        object.put("num", g.getEditNum());
                    }
                    goods.put(object);
                }
            }
            data.put("cart_list", goods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The phone is tied to the app key: it is sent only when appKey is non-empty, so a logged-in
     * caller's phone argument is dropped.
     */
    public static void submitCartOrder(Context context, String appKey, String phone, int addressId, List<Integer> goodsList, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65552, tag));
            if (!TextUtils.isEmpty(appKey)) {
                data.put("app_key", appKey);
                data.put("phone", phone);
            }
            data.put("delivery_address_id", addressId);   // 交货地址id
            JSONArray cartList = new JSONArray();
            // cart_list is left out entirely when goodsList is null or empty, unlike addToCart,
            // which always sends an array.
            if (goodsList != null && goodsList.size() > 0) {
                for (Integer id : goodsList) {
                    cartList.put(id);
                }
                data.put("cart_list", cartList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The order is looked up by its number string only; the full body is also written to the debug
     * log.
     */
    public static void requestOrderInfo(Context context, String orderNumber, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983078, tag));
            data.put("order_number", orderNumber);
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Targets a separated sub-order, so it takes the separate number rather than the main order
     * number.
     */
    public static void confirmReceipt(Context context, String separateNumber, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65576, tag));
            data.put("order_separate_number", separateNumber);
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestHomeNews(Context context, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983084, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * orderIds is sent as one string under "order_num"; any joining of several ids is up to the
     * caller.
     */
    public static void cancelOrder(Context context, String orderIds, String reason, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65572, tag));
            data.put("order_num", orderIds);
            data.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Type 0 queries the whole order with command 983080 and "order_number"; every other type
     * queries a separated sub-order with 983082 and "orders_separate_number".
     */
    public static void requestLogisticsTrack(Context context, String orderNumber, int type, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            if (type == 0) {
                data.put("head", buildHead(983080, tag));
                data.put("order_number", orderNumber);
            } else {
                data.put("head", buildHead(983082, tag));
                data.put("orders_separate_number", orderNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The password goes through Md5Util.md5 before it is put; register and resetPassword do the
     * same, so all three must change together.
     */
    public static void loginWithPassword(Context context, String account, String password, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262148, tag));
            data.put("account", account);
            data.put("passwd", Md5Util.md5(password));
            // add appkey
            data.put("app_key", AppPreferences.getInstance().getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestLogout(Context context, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262162, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Goes to VCODE_URL instead of the default endpoint and with encode false.
     */
    public static void requestAccountType(Context context, String phone, String type, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262174, tag));
            data.put("account", phone);
            data.put("type", type);
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequestToUrl(context, AppConstants.VCODE_URL, data, false, callback);
    }

    /**
     * Takes the verification code alongside the hashed password and attaches the device id as
     * app_key, as login does.
     */
    public static void register(Context context, String account, String password, String vcode, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262146, tag));
            data.put("account", account);
            data.put("passwd", Md5Util.md5(password));
            data.put("vcode", vcode);
            // add appkey
            data.put("app_key", AppPreferences.getInstance().getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Unlike register and login, no app_key is attached.
     */
    public static void resetPassword(Context context, String account, String password, String vcode, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262150, tag));
            data.put("account", account);
            data.put("passwd", Md5Util.md5(password));
            data.put("vcode", vcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestMineInfo(Context context, String appKey, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983058, tag));
            if (!TextUtils.isEmpty(appKey)) {
                data.put("app_key", appKey);
            }
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestUserInfo(Context context, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983060, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The field name follows type: 1 sends "av", 3 sends "email", and 2 or any other value sends
     * "name"; for example type 3 with "a@b" sends {"email": "a@b"}.
     */
    public static void updateUserField(Context context, String value, int type, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65538, tag));
            String fieldName = "name";
            if (type == 1) {
                fieldName = "av";
            } else if (type == 2) {
                fieldName = "name";
            } else if (type == 3) {
                fieldName = "email";
            }
            data.put(fieldName, value);
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestCart(Context context, String appKey, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983066, tag));
            if (!TextUtils.isEmpty(appKey)) {
                data.put("app_key", appKey);
            }
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * @param type      0/删除 1/更新
     * @param addressId 送货地址id
     * @param buyerPhone  收货人手机
     */
    public static void updateAddress(Context context, String appkey, int type, int addressId, String name, String phone,
                                     int provinceId, int cityId, int districtId, String address, int isDefault, String buyerPhone, String tag, ResultCallback callback) {
        // Type 0 sends only the address id to delete; type 1 sends the full address including
        // buyer_phone; any other type sends just the type and the app key when present.
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65544, tag));
            if (!TextUtils.isEmpty(appkey)) {
                data.put("app_key", appkey);
            }
            data.put("type", type);
            if (type == 0) {
                data.put("address_id", addressId);
            } else if (type == 1) {
                data.put("name", name);
                data.put("phone", phone);
                data.put("province_id", provinceId);
                data.put("city_id", cityId);
                data.put("district_id", districtId);
                data.put("address", address);
                data.put("is_default", isDefault);
                data.put("buyer_phone", buyerPhone);
            }
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Sends every field from AddressInfo, its own address_id included, under its own command;
     * unlike updateAddress there is no buyer_phone. A null info throws NullPointerException, which
     * is not caught here.
     */
    public static void saveAddress(Context context, String appKey, AddressInfo info, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(65547, tag));
            if (!TextUtils.isEmpty(appKey)) {
                data.put("app_key", appKey);
            }
            data.put("address_id", info.getAddress_id());
            data.put("name", info.getName());
            data.put("phone", info.getPhone());
            data.put("address", info.getAddress());
            data.put("is_default", info.getIs_default());
            data.put("province_id", info.getProvince_id());
            data.put("city_id", info.getCity_id());
            data.put("district_id", info.getDistrict_id());
            LogUtil.d("xxx", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    // 刷新七牛的token
    public static void refreshQiniuToken(Context context) {
        // Three tokens are stored, read with indices 1, 2 and 3; a new request is made if any is
        // empty or if more than 10,000 ms have passed since the stored time. For example, all
        // three present and stored 4 seconds ago means no request, while 11 seconds ago means one.
        long timestamp = AppPreferences.getInstance().getQiniuTokenTime();
        String qnToken = AppPreferences.getInstance().getQiniuToken(1);
        String qnTokenV = AppPreferences.getInstance().getQiniuToken(2);
        String qnTokenVideo = AppPreferences.getInstance().getQiniuToken(3);
        if (TextUtils.isEmpty(qnToken) || TextUtils.isEmpty(qnTokenV) || TextUtils.isEmpty(qnTokenVideo)
                || System.currentTimeMillis() - timestamp > 10 * 1000) {
            requestQiniuToken(context);
        }
    }

    /**
     * Uses its own built-in callback, so the caller gets no result; the only effect is on the
     * tokens saved in AppPreferences.
     */
    public static void requestQiniuToken(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262156, "get_qiniu_token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, new ResultCallback() {
            @Override
            public void onResponse(JSONObject result, int code, String msg, String tag) {
                LogUtil.d("qn", result.toString());
                if (code == 0) {
                    String qnToken = null;
                    String qnTokenV = null;
                    String qnTokenVideo = null;
                    // Each token is read in its own try so a missing key only leaves that one null
                    // while the others are still read.
                    try {
                        qnToken = result.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        qnTokenV = result.getString("tokenvoice");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        qnTokenVideo = result.getString("tokenvideo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Tokens are saved only when all three arrived, so a partial response keeps
                    // the previous set intact.
                    if (!TextUtils.isEmpty(qnToken) && !TextUtils.isEmpty(qnTokenV) && !TextUtils.isEmpty(qnTokenVideo)) {
                        AppPreferences.getInstance().setQiniuTokens(qnToken, qnTokenV, qnTokenVideo);
                    }
                } else {
                    LogUtil.d("OkHttpService", "Get qiniu token error : " + msg);
                }
            }

            @Override
            public void onFailure() {
                LogUtil.d("OkHttpService", "Get qiniu token failed !");
            }
        });
    }

    /**
     * The key is passed through as is; the returned token is handed to the caller's callback, not
     * saved.
     */
    public static void requestVoiceUploadToken(Context context, String key, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(262168, tag));
            data.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * Default path for HTTP requests: posts to AppConstants.HTTP_URL with the given encode flag.
     */
    public static void sendRequest(Context context, JSONObject data, boolean encode, ResultCallback callback) {
        sendRequestToUrl(context, AppConstants.HTTP_URL, data, encode, callback);
    }

    /**
     * Only hands off to the HttpHelper singleton; the threading and when the callback runs are
     * decided there.
     */
    public static void sendRequestToUrl(Context context, String url, JSONObject data, boolean encode, ResultCallback callback) {
        HttpHelper.getInstance().postRequest(context, url, data, encode, callback);
    }

    public static void requestSettingInfo(Context context, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983062, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    /**
     * The only request with no head: device facts go in an "info" object with fixed app_type 2 and
     * platform 1, sent to UPDATE_URL with encode false.
     */
    public static void reportDeviceInfo(Context context, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("app_type", 2);
            info.put("platform", 1);
            info.put("version", DeviceInfo.getVersionName(context));
            info.put("uid", AppPreferences.getInstance().getUid());
            info.put("model", DeviceInfo.getDeviceModel());
            info.put("sys_version", DeviceInfo.getSystemVersion());
            info.put("channel", DeviceInfo.getChannel(context));
            data.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequestToUrl(context, AppConstants.UPDATE_URL, data, false, callback);
    }

    public static void requestTagRecords(Context context, int partId, ResultCallback callback, String tag) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983056, tag));
            data.put("part_id", partId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

    public static void requestDeviceTypeBrands(Context context, int deviceType, ResultCallback callback, String tag) {
        JSONObject params = new JSONObject();
        try {
            params.put("head", buildHead(983050, tag));
            params.put("device_type", deviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, params, true, callback);
    }

    // retries the start report up to five times, then resets the counter
    public static void reportStart(final Context context) {
        // Each call makes at most one report request; a nonzero code or a failure calls
        // reportStart again, so one chain makes up to five requests and the call after the fifth
        // resets the counter and stops. A success leaves the counter as it is, so a later chain
        // starts from that count.
        LogUtil.d("reportStart", reportCount + "");
        if (reportCount < 5) {
            reportCount += 1;
            // The device id from preferences is reported with an empty tag, so the head's pid is
            // "".
            requestAppKeyReport(context, AppPreferences.getInstance().getDeviceId(), "", new ResultCallback() {
                @Override
                public void onResponse(JSONObject result, int code, String msg, String tag) {
                    LogUtil.d("reportStart", "code " + code);
                    if (code != 0) {
                        reportStart(context);
                    }
                }

                @Override
                public void onFailure() {
                    reportStart(context);
                }
            });
        } else {
            reportCount = 0;
        }
    }

    /**
     * app_key is left out when deviceId is empty, so the request then carries only the head.
     */
    public static void requestAppKeyReport(Context context, String deviceId, String tag, ResultCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("head", buildHead(983086, tag));
            if (!TextUtils.isEmpty(deviceId)) {
                data.put("app_key", deviceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(context, data, true, callback);
    }

}
