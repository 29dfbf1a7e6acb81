/*
 * Static entry points that start the app's services and screens, packing each target's arguments
 * into Intent extras or a Bundle under fixed string keys that the receiving Activity or Service
 * must read under the same names. The chat entry points first look up the session row for a
 * (fromId, type, gType, gid) tuple in the session DAO, create it if absent, overwrite its fields
 * and save it, then pass the model as a Serializable. openTraderChat adds a network step: it asks
 * the server for the trader group and phone and opens the chat only on a zero error code. Screens
 * started for a result need an Activity caller.
 */
package com.eldaren.prints.partsmall.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.RecvInfoModel;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterCode;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.chat.ChatMsgViewActivity;
import com.eldaren.prints.partsmall.module.chat.ChatMsgViewHalfActivity;
import com.eldaren.prints.partsmall.module.common.ImageParamObject;
import com.eldaren.prints.partsmall.module.common.ViewImageActivity;
import com.eldaren.prints.partsmall.module.common.ViewImageActivity1;
import com.eldaren.prints.partsmall.module.goods.AddGoodsTagActivity;
import com.eldaren.prints.partsmall.module.goods.AddGoodsTagRecordActivity;
import com.eldaren.prints.partsmall.module.goods.FilterListActivity;
import com.eldaren.prints.partsmall.module.goods.FilterModelListActivity;
import com.eldaren.prints.partsmall.module.goods.GoodsListActivity;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.service.PushService;
import com.eldaren.prints.partsmall.service.SendMsgService;
import com.eldaren.prints.partsmall.utils.JsonUtil;
import com.eldaren.prints.partsmall.web.WebViewActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 导航帮助类
 */
public class Navigator {

    /**
     * ============================================================================
     * 启动Service
     * ============================================================================
     */

    /** 启动推送服务 */
    public static void startPushService(Context context) {
        // No extras are sent; each call delivers a new start command to PushService.
        Intent intent = new Intent(context, PushService.class);
        context.startService(intent);
    }

    /** 启动发送消息服务 */
    public static void startSendMsgService(Context context, MessageModel messageModel) {
        // A null context or message returns silently, so no send is queued.
        if (context == null || messageModel == null) return;

        Intent intent = new Intent(context, SendMsgService.class);
        // The MessageModel travels as an extra under extra_msg_model, which SendMsgService must
        // read under the same key.
        intent.putExtra("extra_msg_model", messageModel);
        context.startService(intent);
    }

    /**
     * ============================================================================
     *  启动Activity
     * ============================================================================
     */

    /** 启动WebView页面 */
    public static void openWebView(Context context, String url, String title, boolean share) {
        // Passes null description and image url and always shows the title; share only sets the
        // share flag.
        openWebViewWithShare(context, url, title, null, null, share, true);
    }

    /** 启动WebView页面 */
    public static void openWebViewWithShare(Context context, String url, String title,
                                            String desc, String imgUrl, boolean openShare, boolean showTitle) {
        // All six values go in as top-level extras; null strings are stored as null.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_share", openShare);
        intent.putExtra("extra_desc", desc);
        intent.putExtra("extra_img_url", imgUrl);
        intent.putExtra("extra_show_title", showTitle);
        context.startActivity(intent);
    }

    /** 启动聊天页面(贸易商) */
    public static void openTraderChat(final Activity context, final boolean openHalf, final boolean finishOwn) {
        // The page arguments 0 and "" are fixed; the request is asynchronous, and nothing opens
        // until onResponse reports errno 0.
        ApiRequests.requestSeller(context, 0, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject jo, int errno, String errmsg, String data) {
                // Any non-zero errno, like onFailure, leaves the current screen as it is with no
                // message.
                if (errno == 0) {
                    // Both values are parsed from jo's JSON text; missing keys give group id 0 and
                    // an empty phone.
                    int gid = JsonUtil.getInt(jo.toString(), "trader_group_id", 0);
                    String phone = JsonUtil.getString(jo.toString(), "phone", "");
                    if (openHalf) {
                        // fromId 0, type 1 and gType 1 are fixed here. Together with gid they
                        // pick the session row to reuse or create.
                        openChatHalf(context, 0, 1,
                                1, gid, context.getString(R.string.text_trader));
                    } else {
                        openChat(context, 0, 1,
                                1, gid, context.getString(R.string.text_trader));
                    }
                    // The finish runs after the chat start, so the new screen is launched while
                    // this Activity is still alive.
                    if (finishOwn) {
                        context.finish();
                    }
                    // Clears the new-message flag, stores the trader phone and posts
                    // MessageCounter(17) on the default EventBus for its subscribers.
                    AppPreferences.getInstance().setHasNewMsg(false);
                    AppPreferences.getInstance().setTraderPhone(phone);
                    EventBus.getDefault().post(new MessageCounter(17));
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /** 启动聊天页面 */
    public static void openChat(Context context, int fromId, int type, int gType, int gid, String name) {
        if (context == null) return;

        // find may return a stored session for this tuple; otherwise a new model is filled in, and
        // either way it is saved before the chat opens.
        RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao()
                .find(fromId, type, gType, gid);
        if (recvInfoModel == null) {
            recvInfoModel = new RecvInfoModel();
        }
        recvInfoModel.setFromId(fromId);
        recvInfoModel.setType(type);
        recvInfoModel.setgType(gType);
        recvInfoModel.setGid(gid);
        // The name overwrites any stored name, so the latest caller's title wins.
        recvInfoModel.setName(name);
        DatabaseHelper.getInstance().getSessionDao().save(recvInfoModel);

        // fromNotify is false because this path does not start from a notification.
        openChatMsgView(context, recvInfoModel, false);
    }

    /** 启动聊天页面 */
    public static void openChatMsgView(Context context, RecvInfoModel recvInfo, boolean fromNotify) {
        if (context == null) return;
        if (recvInfo == null) return;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Both values go in one Bundle and are read back under extra_recv_info and from_notify.
        bundle.putSerializable("extra_recv_info", recvInfo);
        bundle.putBoolean("from_notify", fromNotify);
        intent.putExtras(bundle);
        intent.setClass(context, ChatMsgViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动聊天页面(半屏)
     */
    public static void openChatHalf(Activity activity, int fromId, int type, int gType, int gid, String name) {
        // Same lookup-or-create and save as openChat; only the screen opened afterwards differs.
        if (activity == null) return;

        RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao()
                .find(fromId, type, gType, gid);
        if (recvInfoModel == null) {
            recvInfoModel = new RecvInfoModel();
        }
        recvInfoModel.setFromId(fromId);
        recvInfoModel.setType(type);
        recvInfoModel.setgType(gType);
        recvInfoModel.setGid(gid);
        recvInfoModel.setName(name);
        DatabaseHelper.getInstance().getSessionDao().save(recvInfoModel);
        openChatMsgViewHalf(activity, recvInfoModel, false);
    }

    /** 启动聊天页面(半屏) */
    public static void openChatMsgViewHalf(Activity activity, RecvInfoModel recvInfo, boolean fromNotify) {
        if (activity == null) return;
        if (recvInfo == null) return;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_recv_info", recvInfo);
        bundle.putBoolean("from_notify", fromNotify);
        intent.putExtras(bundle);
        // If a half-screen chat is already in this task, the activities above it are closed before
        // it is shown again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, ChatMsgViewHalfActivity.class);
        activity.startActivity(intent);
        // Must run right after startActivity to replace the default transition with slide-up in
        // and slide-down out.
        activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
    }

    /** 打开添加商品标签页面 */
    public static void openAddGoodsTag(Activity context, int partId, int brandId, boolean forResult, int requestCode) {
        Intent intent = new Intent(context, AddGoodsTagActivity.class);
        intent.putExtra("extra_part_id", partId);
        intent.putExtra("extra_brand_id", brandId);
        // requestCode is used only when forResult is true.
        if (forResult) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /** 打开添加商品标签页面(订单列表) */
    public static void openAddGoodsTagRecord(Activity context, int partId, int brandId, boolean forResult, int requestCode) {
        // Same extras and result handling as openAddGoodsTag, with a different target screen.
        Intent intent = new Intent(context, AddGoodsTagRecordActivity.class);
        intent.putExtra("extra_part_id", partId);
        intent.putExtra("extra_brand_id", brandId);
        if (forResult) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /** 打开型号筛选列表(用于需要跳转打开新页面的情况) */
    public static void openFilterModelList(Activity context, String keyWord, int stockType,
                                           ArrayList<Integer> brandCodeList, ArrayList<String> modelList,
                                           boolean forResult, int requestCode) {
        Intent intent = new Intent(context, FilterModelListActivity.class);
        Bundle bundle = new Bundle();
        // The search key here is extra_str_search, while openGoodsListBySearch uses
        // extra_search_str for GoodsListActivity.
        bundle.putString("extra_str_search", keyWord);
        bundle.putInt("extra_stock_type", stockType);
        // The lists go in as given; a null list is stored as null.
        bundle.putIntegerArrayList("extra_arr_brand_code", brandCodeList);
        bundle.putStringArrayList("extra_arr_model", modelList);
        intent.putExtras(bundle);
        if (forResult) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /** 打开筛选列表(用于需要跳转打开新页面的情况) */
    public static void openFilterList(Activity context, int from,String keyWord, int stockType,
                                      GoodsFilterCode filterCode, boolean forResult, int requestCode) {
        Intent intent = new Intent(context, FilterListActivity.class);
        Bundle bundle = new Bundle();
        // from is passed through unchanged for FilterListActivity to read.
        bundle.putInt("extra_from", from);
        bundle.putString("extra_str_search", keyWord);
        bundle.putInt("extra_stock_type", stockType);
        // GoodsFilterCode travels as a Serializable under extra_filter_code_obj.
        bundle.putSerializable("extra_filter_code_obj", filterCode);
        intent.putExtras(bundle);
        if (forResult) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /** 打开备件列表(搜索关键字) */
    public static void openGoodsListBySearch(Context context, String keyWord) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        Bundle bundle = new Bundle();
        // extra_from 1 marks a keyword search and 2 a brand filter, and each case sends its own
        // set of keys.
        bundle.putInt("extra_from", 1);
        bundle.putString("extra_search_str", keyWord);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** 打开备件列表(筛选品牌) */
    public static void openGoodsListByBrand(Context context, int brandId, String brandName) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", 2);
        bundle.putInt("extra_brand_id", brandId);
        bundle.putString("extra_brand_name", brandName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** 打开图片浏览器 */
    public static void openViewImage(Context context, String title,
                                     String[] images, int position, boolean canSave) {
        Intent intent = new Intent(context, ViewImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_view_page_title", title);
        // The position is not checked against the array length here.
        bundle.putStringArray("extra_image_array", images);
        bundle.putInt("extra_image_pos", position);
        bundle.putBoolean("extra_can_save", canSave);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** 打开图片浏览器1 */
    public static void openViewImageList(Context context, String title,
                                         ArrayList<ImageParamObject> paramObjects, int position, boolean canSave) {
        Intent intent = new Intent(context, ViewImageActivity1.class);
        intent.putExtra("extra_view_page_title", title);
        // The ArrayList goes through putExtra's Serializable overload, so its ImageParamObject
        // items must be serializable for the intent to be delivered.
        intent.putExtra("extra_image_array", paramObjects);
        intent.putExtra("extra_image_pos", position);
        intent.putExtra("extra_can_save", canSave);
        // The cast on the next line needs context to be an Activity; with another Context it
        // throws ClassCastException after the screen has already been started.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }
}
