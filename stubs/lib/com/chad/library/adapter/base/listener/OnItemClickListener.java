/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper), which no
 * registry serves: the item-click listener, added to a RecyclerView as
 * an OnItemTouchListener.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Reports a tap on a row of a RecyclerView whose adapter is a {@link BaseQuickAdapter}:
 * {@code onSimpleItemClick(adapter, rowView, adapterPosition)}. Add it with
 * {@code recyclerView.addOnItemTouchListener(listener)}. It never takes the touch away from the
 * rows. A tap is not reported when it moved beyond the touch slop, when the list was scrolling,
 * on the empty-view row, or when it lands on a view of the row (or the row itself) that has its
 * own OnClickListener, so the row's click handler is not run twice.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private int touchSlop = -1;
    private boolean tapping;
    private float downX;
    private float downY;

    /** A row was tapped. */
    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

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
        if (!(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        View row = rv.findChildViewUnder(x, y);
        if (row == null) {
            return;
        }
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION || adapter.getItemViewType(position) == BaseQuickAdapter.EMPTY_VIEW) {
            return;
        }
        float rowX = x - row.getLeft() - row.getTranslationX();
        float rowY = y - row.getTop() - row.getTranslationY();
        if (hasClickHandlerAt(row, rowX, rowY)) {
            return;
        }
        onSimpleItemClick(adapter, row, position);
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
