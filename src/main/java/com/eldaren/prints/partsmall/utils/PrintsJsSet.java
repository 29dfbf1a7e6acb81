/*
 * Exposes methods to a page's JavaScript through the WebView bridge, each marked
 * @JavascriptInterface. jsCallApp decodes a JSON command and opens native screens based on it. The
 * other methods answer small queries or act on the Activity passed to the constructor.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.entity.JsParamModel;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.cart.CartActivity;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.web.WebViewActivity;

public class PrintsJsSet {
    private Activity context;

    public PrintsJsSet(Activity context) {
        assert context != null;
        this.context = context;
    }

    @JavascriptInterface
    public void jsCallApp(String json) {
        JsParamModel event = null;
        try {
            // Malformed JSON is printed and ignored, and a null string gives a null model, so in
            // either case nothing is dispatched.
            event = new Gson().fromJson(json, JsParamModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (event != null) {
            // Code 3 opens the goods detail screen with goodsid as "extra_part_id", code 6 opens
            // the cart, and any other code is ignored.
            switch (event.getCode()) {
                case 3:
                    int partId = event.getGoodsid();
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("extra_part_id", partId);
                    context.startActivity(intent);
                    break;
                case 6:
                    context.startActivity(new Intent(context, CartActivity.class));
                    break;
            }
        }
    }

    @JavascriptInterface
    public int getUid() {
        return AppPreferences.getInstance().getUid();
    }

    @JavascriptInterface
    public void showToast(String toast) {
        ToastUtils.showToast(toast);
    }

    @JavascriptInterface
    public void closeWebPage() {
        if (null != context) {
            // Only a WebViewActivity host is finished; any other Activity keeps running.
            if (context instanceof WebViewActivity) {
                context.finish();
            }
        }
    }

    @JavascriptInterface
    public int getAppType() {
        return AppConstants.PLATFORM_TYPE;
    }
}
