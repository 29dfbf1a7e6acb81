package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off slider. A tap toggles it; dragging the thumb past the middle and letting go sets that
 * side. Every change, and every setState, is reported to the SlideListener as open (on) or
 * close (off).
 */
public class SlideSwitch extends View {

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int touchSlop;

    private boolean isOpen;
    private SlideListener listener;

    private float downX;
    private boolean dragging;
    /** Thumb centre while dragging; ignored otherwise. */
    private float dragThumbX;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        dragging = false;
        invalidate();
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float minThumbX() {
        return getPaddingLeft() + trackHeight() / 2;
    }

    private float maxThumbX() {
        return getWidth() - getPaddingRight() - trackHeight() / 2;
    }

    private float trackHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float start = isOpen ? maxThumbX() : minThumbX();
                    dragThumbX = Math.max(minThumbX(), Math.min(maxThumbX(), start + event.getX() - downX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    boolean open = dragThumbX > (minThumbX() + maxThumbX()) / 2;
                    if (open != isOpen) {
                        setState(open);
                    } else {
                        dragging = false;
                        invalidate();
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setState(!isOpen);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = trackHeight();
        if (height <= 0 || maxThumbX() < minThumbX()) {
            return;
        }
        float radius = height / 2;
        float top = getPaddingTop();
        track.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + height);
        float thumbX = dragging ? dragThumbX : (isOpen ? maxThumbX() : minThumbX());
        boolean onSide = thumbX > (minThumbX() + maxThumbX()) / 2;
        paint.setColor(onSide ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(thumbX, top + radius, radius - height / 10, paint);
    }
}
