/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper, obfuscated as
 * com.a.a.a.a), which no registry serves: {@code c.a} is the item-click listener, added to a
 * RecyclerView as an OnItemTouchListener.
 */
package com.a.a.a.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.a.a.a.a.b_2;

/**
 * Reports a tap on a row of a RecyclerView whose adapter is a {@link b_2}:
 * {@code e(adapter, rowView, adapterPosition)} (= onItemClick). Add it with
 * {@code recyclerView.addOnItemTouchListener(listener)}. It never takes the touch away from the
 * rows. A tap is not reported when it moved beyond the touch slop, when the list was scrolling,
 * on the empty-view row, or when it lands on a view of the row (or the row itself) that has its
 * own OnClickListener, so the row's click handler is not run twice.
 */
public abstract class a implements RecyclerView.OnItemTouchListener {

    private int touchSlop = -1;
    private boolean tapping;
    private float downX;
    private float downY;

    /** onItemClick. */
    public abstract void e(b_2 adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchSlop < 0) {
                    touchSlop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                }
                downX = ev.getX();
                downY = ev.getY();
                tapping = rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    tapping = false;
                    tap(rv, ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                tapping = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
        // Never called: this listener does not take over the touch.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            tapping = false;
        }
    }

    private void tap(RecyclerView rv, float x, float y) {
        if (!(rv.getAdapter() instanceof b_2)) {
            return;
        }
        b_2 adapter = (b_2) rv.getAdapter();
        View row = rv.findChildViewUnder(x, y);
        if (row == null) {
            return;
        }
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION || adapter.getItemViewType(position) == b_2.EMPTY_VIEW) {
            return;
        }
        float rowX = x - row.getLeft() - row.getTranslationX();
        float rowY = y - row.getTop() - row.getTranslationY();
        if (hasClickHandlerAt(row, rowX, rowY)) {
            return;
        }
        e(adapter, row, position);
    }

    /** True when {@code view} or a visible descendant under (x, y) handles clicks itself. */
    private static boolean hasClickHandlerAt(View view, float x, float y) {
        if (view.isEnabled() && view.isClickable() && view.hasOnClickListeners()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && hasClickHandlerAt(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
