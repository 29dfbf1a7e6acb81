/*
 * Makes a GridView report the full height of all its rows. onMeasure replaces only the height spec
 * and passes the width spec through.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, so it can sit inside another scrolling or fixed-height
 * layout without scrolling itself.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes GridView lay out every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is passed through unchanged, so column widths and count are worked out as
        // usual.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
