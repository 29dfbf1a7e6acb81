/*
 * Resolves the img sources met by Html.fromHtml by delegating to
 * GoodsListAdapter.getImageDrawable, which reads each source as a drawable resource id.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class HtmlImageGetter implements Html.ImageGetter {

    private final GoodsListAdapter adapter;

    private HtmlImageGetter(GoodsListAdapter adapter) {
        this.adapter = adapter;
    }

    public static Html.ImageGetter create(GoodsListAdapter adapter) {
        return new HtmlImageGetter(adapter);
    }

    @Override
    public Drawable getDrawable(String source) {
        return adapter.getImageDrawable(source);
    }

}
