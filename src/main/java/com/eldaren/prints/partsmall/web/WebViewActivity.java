/*
 * Hosts one web page in an activity: initData reads the URL, title, share text, image and flags
 * from intent extras and closes the screen with a toast when the URL is empty, then initViews sets
 * the header, optionally adds a share button and loads the URL into MyWebView. The web view calls
 * back with the page title through onReceiveTitle. The fields filled from the intent are what
 * initViews and the callbacks read later.
 */
package com.eldaren.prints.partsmall.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.utils.ShareDialogUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.MyWebView;

/**
 * 普通Web容器的Activity
 */

public class WebViewActivity extends BaseActivity implements MyWebView.WebViewListener {

    /**
     * Intent extra keys that callers use to pass the page and its share data.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_SHARE = "extra_share";
    public static final String EXTRA_DESC = "extra_desc";
    public static final String EXTRA_IMGURL = "extra_img_url";
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";

    private String title, url, desc, imgUrl;
    private boolean share;
    /**
     * The default of true also applies when there is no intent.
     */
    private boolean showTitle = true;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_webview_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            url = getIntent().getStringExtra(EXTRA_URL);
            title = getIntent().getStringExtra(EXTRA_TITLE);
            desc = getIntent().getStringExtra(EXTRA_DESC);
            imgUrl = getIntent().getStringExtra(EXTRA_IMGURL);
            share = getIntent().getBooleanExtra(EXTRA_SHARE, false);
            showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true);
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showResToast(R.string.text_extra_error);
            finish();
        }
    }

    @Override
    protected void initViews() {
        setMainTitle(title);
        setCommonBack();
        if (share) {
            setNextText(R.string.text_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(desc)) {
                        // The fallback is stored in the field, so later taps reuse it.
                        desc = getString(R.string.text_application_notify_default_title);
                    }
                    // The URL goes in as the from value and the title as both whichOne and title,
                    // with share type 0 and no arguments.
                    ShareDialogUtils.showShareDialog(WebViewActivity.this, url, false, title, title, desc, imgUrl, 0, null);
                }
            });
        }
        MyWebView webView = findViewById(R.id.my_web_view);
        webView.setMyWebViewListener(this);
        webView.loadPage(url);

    }


    @Override
    public void onReceiveTitle(String title) {
        // A title from the intent takes precedence over the page's; with showTitle false the
        // header keeps what initViews set.
        if (showTitle) {
            if (!TextUtils.isEmpty(this.title)) {
                setMainTitle(this.title);
            } else {
                setMainTitle(title);
            }

        }
    }
}
