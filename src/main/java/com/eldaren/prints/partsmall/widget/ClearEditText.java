/*
 * Keeps a clear icon in the right compound-drawable slot of an EditText in step with its text.
 * init picks the icon once and registers a text watcher. setClearIconVisible rewrites only the
 * right slot and keeps the other three. onTouchEvent treats a finger release inside that slot as a
 * request to empty the box.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit box with a clear icon at its right end. The icon shows while the box holds text and a tap
 * on it empties the box. It uses the right compound drawable from the layout, or a default icon.
 * Focus listeners stay free for the caller.
 */
public class ClearEditText extends EditText {

    /**
     * The icon is held here even while hidden, so it can be put back into the right slot. A layout
     * icon keeps its own bounds; the default icon gets bounds in init.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable. This must run before the first
        // setClearIconVisible, which may blank that slot.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // The icon is a square 1.2 times the text size, e.g. 30 px for 25 px text.
            // setCompoundDrawables draws with the bounds already set, so they are needed here.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including the setText("") from an icon tap, which hides
                // the icon again.
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A release over the icon area clears the text.
            int iconStart = getWidth() - getTotalPaddingRight();
            // The icon region runs from the inner edge of the right compound padding to the plain
            // right padding. With width 400, total right padding 50 and right padding 10, a
            // release at x from 350 to 390 clears the text. Returning true consumes the release.
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
