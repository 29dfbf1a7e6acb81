/*
 * Centres a left icon and the text together inside a Button. It measures the pair and shifts the
 * whole canvas before the normal drawing. A button without a left icon is drawn unchanged.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that draws its left compound drawable and its text together as one centred block.
 */
public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context) {
        super(context);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        if (drawableLeft != null) {
            // With the content laid out from the start edge, shifting by half the free width
            // centres icon, padding and text as a whole.
            float textWidth = getPaint().measureText(getText().toString());
            int drawableWidth = drawableLeft.getBounds().width();
            // The block is the text, the gap and the icon side by side; e.g. text 100, gap 8 and
            // icon 24 give 132.
            float bodyWidth = textWidth + getCompoundDrawablePadding() + drawableWidth;
            float freeWidth = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
            canvas.save();
            // With width 300 and 16 padding on each side, free width is 300 - 32 - 132 = 136, so
            // drawing moves right by 68. save and restore keep the shift from reaching later
            // drawing. A negative free width shifts left.
            canvas.translate(freeWidth / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
