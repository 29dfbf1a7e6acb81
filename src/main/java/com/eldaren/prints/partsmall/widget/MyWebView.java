/*
 * Sets up a WebView the same way from every constructor. JavaScript is on, a client loads each
 * link in this same view, and a chrome client forwards titles. A PrintsJsSet bridge is built with
 * the Activity found by unwrapping the context. The listener can be set at any time, because the
 * chrome client reads the field on each title.
 */
package com.eldaren.prints.partsmall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldaren.prints.partsmall.utils.PrintsJsSet;

/**
 * WebView of the web page screen. Pages open inside the view, JavaScript is on, and the app's
 * bridge PrintsJsSet is exposed to the page as window.prints. The page title is handed to the
 * WebViewListener whenever the page reports one.
 */
public class MyWebView extends WebView {

    /** Name under which the page reaches PrintsJsSet (window.prints.jsCallApp(...)). */
    public static final String JS_INTERFACE_NAME = "prints";

    public interface WebViewListener {
        void onReceiveTitle(String title);
    }

    private WebViewListener listener;

    public MyWebView(Context context) {
        super(context);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the address here and returning true keeps navigation inside this view
                // instead of handing it elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    // Called every time the page reports a title, so the listener may get several
                    // titles per page load.
                    listener.onReceiveTitle(title);
                }
            }
        });
        // Without an Activity in the context chain, the page gets no bridge.
        Activity activity = findActivity(context);
        if (activity != null) {
            addJavascriptInterface(new PrintsJsSet(activity), JS_INTERFACE_NAME);
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the ContextWrapper chain; e.g. a ContextThemeWrapper around an Activity yields the
        // Activity. A context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setMyWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void loadPage(String url) {
        loadUrl(url);
    }
}
