package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * TextView内链接工具管理类
 */

public class LinkUtils {

    /**
     * 为TextView中以 "http://" 开头的链接设置可点击的Span
     */
    public static void linkifyHttpUrls(TextView textView) {
        if (textView == null) {
            return;
        }
        // The movement method is set before the checks, so it stays installed even when the method
        // returns early for plain text or text without links.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence oldText = textView.getText();
        if (oldText instanceof Spannable) {
            int textLength = oldText.length();
            Spannable oldSpannableText = (Spannable) textView.getText();
            // 获取TextView中所有的URLSpan
            URLSpan[] spans = oldSpannableText.getSpans(0, textLength, URLSpan.class);
            if (spans.length == 0) {
                return;
            }
            // 新建Builder("oldText"/"匹配到的span"/"HttpUrlSpan")
            SpannableStringBuilder builder = new SpannableStringBuilder(oldText);
            LinkedList<String> urls = new LinkedList<>();
            for (URLSpan span : spans) {
                String url = span.getURL();
                if (url.indexOf("http://") == 0) {
                    urls.add(url);
                }
            }
            for (URLSpan span : spans) {
                String url = span.getURL();
                if (url.indexOf("http://") == 0) {
                    HttpUrlSpan httpUrlSpan = new HttpUrlSpan(textView.getContext(), url, urls);
                    builder.setSpan(httpUrlSpan,
                            oldSpannableText.getSpanStart(span),
                            oldSpannableText.getSpanEnd(span),
                            // SPAN_INCLUSIVE_EXCLUSIVE(text inserted at the start mark is included in the span)
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(builder);
        }
    }

    private static class HttpUrlSpan extends ClickableSpan {
        private Context context;
        private String url;
        /**
         * All spans from one call share this list, which holds at least one URL whenever a span
         * exists.
         */
        private LinkedList<String> urls;

        HttpUrlSpan(Context context, String url, LinkedList<String> urls) {
            this.context = context;
            this.url = url;
            this.urls = urls;
        }

        @Override
        public void onClick(View widget) {
            if (urls.size() == 1) {
                String currentPageUrl = urls.get(0);
            } else {
                String currentPageUrl = urls.get(0) + "\n" + urls.get(1);
            }
        }
    }
}
