/*
 * Draws a list of texts as a vertical wheel and turns touch into a current index. Touches go to a
 * GestureDetector: drags move scrollOffset directly through scrollBy, while flings and settles run
 * a Scroller that computeScroll turns into per-frame scrollBy steps. A release, or the end of a
 * fling, starts a short settle back to offset zero. scrollBy is the only place where a scroll
 * steps currentItem and tells listeners. The settling flag tells a settle apart from a fling, so a
 * fling that reaches an end item is cut short and a settle is not.
 */
package com.eldaren.prints.partsmall.module.user.select_city.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.eldaren.prints.partsmall.module.user.select_city.widget.adapter.ListWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The current item sits in the middle band; dragging or flinging moves the
 * items, and the wheel settles on the nearest one. Every change of the current item, by a scroll
 * or by setCurrentItem, is told to the changing listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 200;

    private ListWheelAdapter<?> viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    // Pixel offset of the items from their settled place; positive moves them down
    private float scrollOffset;
    private int itemHeight;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Last Scroller y seen by computeScroll. Every animation starts at 0, so the difference from
     * this value is the movement since the previous frame.
     */
    private int lastScrollY;
    /**
     * True while the Scroller runs a settle started by startSettle rather than a fling. A fling is
     * stopped at an end item but a settle always runs out, and only a finished settle zeroes the
     * offset.
     */
    private boolean settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 16sp in pixels; setViewAdapter later replaces it with the adapter's text size.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemPaint.setColor(Color.parseColor("#999999"));
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.parseColor("#333333"));
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(textSize);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle, so the finger takes over at the current
                // offset.
                scroller.forceFinished(true);
                settling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so it is negated: a finger
                // moving down 10px gives distanceY -10 and moves the items down by +10.
                scrollBy(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                settling = false;
                // Starts from 0 with very wide bounds, so only the velocity limits the fling.
                // computeScroll feeds its y changes to scrollBy and cuts it short at an end item.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row above or below the middle band brings that row to the middle
                int rows = Math.round((e.getY() - getHeight() / 2f - scrollOffset) / itemHeight);
                if (rows != 0) {
                    // Moves by the opposite of that many rows, less the current offset, so -2 rows
                    // becomes a 210px downward settle; scrollBy steps the item at each half row
                    // passed.
                    startSettle(-rows * itemHeight - scrollOffset);
                }
                return true;
            }
        });
    }

    private void setTextSize(float textSize) {
        itemPaint.setTextSize(textSize);
        currentPaint.setTextSize(textSize);
        // Row height is 2.2 times the text size: 16sp at scale 3 is 48px, giving 105px after
        // truncation.
        itemHeight = (int) (textSize * 2.2f);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Shows the items of the adapter. The current index is kept; callers set it again with
     * setCurrentItem.
     */
    public void setViewAdapter(ListWheelAdapter<?> adapter) {
        viewAdapter = adapter;
        if (adapter != null) {
            setTextSize(adapter.getTextSize());
        }
        // Drops any running animation and the offset, so no stale scroll carries over to the new
        // items.
        scroller.forceFinished(true);
        settling = false;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once. Nothing happens when the adapter is empty or the index is out of
     * its range.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        scroller.forceFinished(true);
        settling = false;
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy, so a listener can add listeners inside its callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Moves the items by dy pixels. Each time the offset passes half a row the current item steps
     * to the neighbour; at either end the items go no further than half a row.
     */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // With itemHeight 100, offset 0 and dy 170, the offset is 170, above 50, so it drops to 70
        // and the item steps back one. 70 is still above 50, so it drops to -30 and steps again:
        // two items for 170px.
        scrollOffset += dy;
        float half = itemHeight / 2f;
        // Stepping stops at the first item, and at the last item in the loop below, so at an end
        // the offset keeps growing until the clamp below.
        while (scrollOffset > half && currentItem > 0) {
            scrollOffset -= itemHeight;
            int old = currentItem;
            currentItem--;
            notifyChangingListeners(old, currentItem);
        }
        while (scrollOffset < -half && currentItem < count - 1) {
            scrollOffset += itemHeight;
            int old = currentItem;
            currentItem++;
            notifyChangingListeners(old, currentItem);
        }
        // An offset held at exactly half a row is what computeScroll tests to end a fling at an
        // end item.
        if (scrollOffset > half) {
            scrollOffset = half;
        } else if (scrollOffset < -half) {
            scrollOffset = -half;
        }
        invalidate();
    }

    private void startSettle(float distance) {
        // Starts at 0 like a fling so computeScroll's frame differences work; the rounded distance
        // is the whole move over SETTLE_DURATION ms.
        lastScrollY = 0;
        settling = true;
        scroller.startScroll(0, 0, 0, Math.round(distance), SETTLE_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so they do not reach the views behind
        // it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When no fling was started on release, the wheel settles back onto the nearest row. When
        // a fling is running, onScrollFinished settles after it ends instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            startSettle(-scrollOffset);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // scrollBy adds relatively, so only this frame's change is passed to it.
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            // A fling that hits an end stops there
            int count = getItemsCount();
            // A clamped offset means scrollBy could move no further, so a fling ends at once. A
            // settle is never cut here, so it always reaches onScrollFinished with settling set.
            if (!settling && ((currentItem == 0 && scrollOffset >= itemHeight / 2f)
                    || (currentItem == count - 1 && scrollOffset <= -itemHeight / 2f))) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                onScrollFinished();
            }
            invalidate();
        }
    }

    private void onScrollFinished() {
        // A finished settle ends the chain and drops any rounding left in the offset. A fling that
        // stopped between rows is followed by a settle, so the wheel always rests on a row.
        if (settling) {
            settling = false;
            scrollOffset = 0;
        } else if (scrollOffset != 0) {
            startSettle(-scrollOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) (getResources().getDisplayMetrics().density * 80);
        int width = resolveSize(Math.max(minWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        // Asks for exactly visibleItems rows plus padding; for example 5 rows of 105px with no
        // padding asks for 525px.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // One extra row on each side, so rows that are partly shown at the edges are drawn while
        // scrolling; for 5 visible items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            TextPaint paint = i == 0 ? currentPaint : itemPaint;
            CharSequence shown = TextUtils.ellipsize(text, paint, textWidth, TextUtils.TruncateAt.END);
            // Row centres sit whole itemHeights from the view centre, all shifted by scrollOffset.
            float rowCenter = centerY + i * itemHeight + scrollOffset;
            // ascent is negative, so this moves the baseline down to centre the glyphs vertically
            // on rowCenter.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(shown, 0, shown.length(), centerX, baseline, paint);
        }
    }
}
