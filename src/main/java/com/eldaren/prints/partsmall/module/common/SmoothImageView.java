/*
 * Draws a picture that grows from a thumbnail's rectangle to fill this view, or shrinks back to
 * it, by animating one clip rectangle and one scale over a black background that fades in or out.
 * transformIn() only marks a zoom-in as pending. setImageDrawable and onSizeChanged then retry
 * through tryStartIn until both the picture and the view size are known. startTransform builds
 * both end frames and runs a ValueAnimator that rewrites the shared transform and bgAlpha on every
 * frame; onDraw paints from that state, and the animator's end callback reports to the listener.
 */
package com.eldaren.prints.partsmall.module.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * Full-screen picture that can zoom in from, and back out to, the on-screen bounds of the
 * thumbnail it was opened from. transformIn() runs the zoom-in, transformOut() the zoom-out; the
 * listener gets STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT when the matching run has ended. Outside
 * a transition the picture is drawn as a plain ImageView.
 */
public class SmoothImageView extends ImageView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    /**
     * Length of each run in milliseconds, the unit ValueAnimator.setDuration takes.
     */
    private static final int TRANSFORM_DURATION = 300;

    // thumbnail bounds in screen coordinates
    private int originalWidth;
    private int originalHeight;
    private int originalLeft;
    private int originalTop;

    /**
     * Chooses how onDraw paints: STATE_NORMAL hands drawing to ImageView, and either transform
     * state draws the transform frame by hand.
     */
    private int state = STATE_NORMAL;
    /**
     * True from transformIn until the run really starts; while it is set, onDraw paints only
     * black, so the full picture never shows before the zoom.
     */
    private boolean transformStart;
    /**
     * True while an animator runs; transformOut ignores calls while it is set, so a repeated
     * request cannot start a second run on top of the first.
     */
    private boolean transforming;
    /**
     * Current frame in this view's coordinates; null until the first run starts, and left at the
     * last frame after a run ends.
     */
    private Transform transform;
    /**
     * Opacity 0–255 of the black drawn behind the picture during a run.
     */
    private int bgAlpha;
    private OnTransformListener listener;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bounds of the thumbnail on screen. A width or height of 0 means unknown: the picture then
     * appears and leaves without the zoom.
     */
    public void setOriginalInfo(int width, int height, int left, int top) {
        originalWidth = width;
        originalHeight = height;
        originalLeft = left;
        originalTop = top;
    }

    public void setOnTransformListener(OnTransformListener listener) {
        this.listener = listener;
    }

    /**
     * Zooms in from the thumbnail. The run starts once the picture is there and the view is laid
     * out; without thumbnail bounds the picture just appears.
     */
    public void transformIn() {
        state = STATE_TRANSFORM_IN;
        transformStart = true;
        // Starts at once if the picture and size are already there; otherwise the later
        // setImageDrawable or onSizeChanged call starts it.
        tryStartIn();
        // Repaints so the black backdrop shows at once while the run waits.
        invalidate();
    }

    /**
     * Zooms back out to the thumbnail, or ends at once when there is no picture or no bounds.
     */
    public void transformOut() {
        if (transforming) {
            return;
        }
        state = STATE_TRANSFORM_OUT;
        // A pending zoom-in is dropped here: tryStartIn returns early once state is no longer
        // STATE_TRANSFORM_IN.
        transformStart = false;
        Drawable drawable = getDrawable();
        // startTransform divides by the picture size and uses the view size and thumbnail size as
        // scales, so all of them must be non-zero.
        if (hasPicture(drawable) && hasOriginalBounds() && getWidth() > 0 && getHeight() > 0) {
            startTransform(drawable);
            invalidate();
        } else {
            // post runs the callback on a later turn of the UI thread, so the listener never runs
            // inside the caller's transformOut call.
            post(() -> notifyTransform(STATE_TRANSFORM_OUT));
        }
    }

    private boolean hasOriginalBounds() {
        return originalWidth > 0 && originalHeight > 0;
    }

    private static boolean hasPicture(Drawable drawable) {
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    /**
     * Starts a pending zoom-in when the picture and the view size are both known.
     */
    private void tryStartIn() {
        if (state != STATE_TRANSFORM_IN || !transformStart) {
            return;
        }
        Drawable drawable = getDrawable();
        // Without bounds the zoom-in is given up: state returns to normal so onDraw shows the
        // plain ImageView, and the listener still hears STATE_TRANSFORM_IN.
        if (!hasOriginalBounds()) {
            transformStart = false;
            state = STATE_NORMAL;
            post(() -> notifyTransform(STATE_TRANSFORM_IN));
        } else if (hasPicture(drawable) && getWidth() > 0 && getHeight() > 0) {
            startTransform(drawable);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A picture set after transformIn starts the pending run here.
        tryStartIn();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout gives the view its size, so a run waiting only for that starts here.
        tryStartIn();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_NORMAL) {
            canvas.drawColor(Color.BLACK);
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getDrawable();
        if (transform == null || transformStart || !hasPicture(drawable)) {
            // a zoom-in still waiting for the picture: keep the dark backdrop
            canvas.drawColor(Color.BLACK);
            return;
        }

        // bgAlpha fades the black backdrop along with the run.
        canvas.drawColor(Color.argb(bgAlpha, 0, 0, 0));
        int saveCount = canvas.save();
        canvas.translate(transform.left, transform.top);
        // The clip rectangle is the visible window; at the thumbnail end it cuts the picture to
        // the thumbnail's shape.
        canvas.clipRect(0, 0, transform.width, transform.height);
        float imageWidth = drawable.getIntrinsicWidth() * transform.scale;
        float imageHeight = drawable.getIntrinsicHeight() * transform.scale;
        // the picture stays centred in the clip rectangle, like centerCrop at the thumbnail end
        canvas.translate((transform.width - imageWidth) / 2, (transform.height - imageHeight) / 2);
        canvas.scale(transform.scale, transform.scale);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void startTransform(Drawable drawable) {
        // Cleared first so onDraw switches from the black placeholder to the animated frame.
        transformStart = false;
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // drawable.draw paints into these bounds; at intrinsic size, the canvas.scale in onDraw
        // alone sets the drawn size.
        drawable.setBounds(0, 0, dw, dh);

        // thumbnail end: centerCrop inside the thumbnail bounds, relative to this view
        int[] location = new int[2];
        // Thumbnail bounds are in screen coordinates; subtracting this view's screen position
        // gives the offset inside this view.
        getLocationOnScreen(location);
        Transform thumb = new Transform();
        // max makes the picture cover the thumbnail: a 1000×500 picture in a 200×200 thumbnail
        // gets max(0.2, 0.4) = 0.4 and is drawn 400×200 and centred, so 100 px are clipped on each
        // side.
        thumb.scale = Math.max((float) originalWidth / dw, (float) originalHeight / dh);
        thumb.left = originalLeft - location[0];
        thumb.top = originalTop - location[1];
        thumb.width = originalWidth;
        thumb.height = originalHeight;

        // full-screen end: fitCenter inside this view
        Transform full = new Transform();
        // min fits the whole picture: the same 1000×500 picture in a 1080×1920 view gets min(1.08,
        // 3.84) = 1.08 and is drawn 1080×540 at left 0, top (1920 − 540) / 2 = 690.
        full.scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        full.width = dw * full.scale;
        full.height = dh * full.scale;
        full.left = (getWidth() - full.width) / 2;
        full.top = (getHeight() - full.height) / 2;

        // Captured because state can change before the run ends; the end callback reports the
        // direction this run was started in.
        final int runState = state;
        Transform from = runState == STATE_TRANSFORM_IN ? thumb : full;
        Transform to = runState == STATE_TRANSFORM_IN ? full : thumb;
        // transform is a separate object that the update listener rewrites each frame; until the
        // first update, onDraw draws the start frame.
        transform = from.copy();
        bgAlpha = runState == STATE_TRANSFORM_IN ? 0 : 255;

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(TRANSFORM_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The holder names are only keys read back through getAnimatedValue; the animator has no
        // target object.
        animator.setValues(
                PropertyValuesHolder.ofFloat("scale", from.scale, to.scale),
                PropertyValuesHolder.ofFloat("left", from.left, to.left),
                PropertyValuesHolder.ofFloat("top", from.top, to.top),
                PropertyValuesHolder.ofFloat("width", from.width, to.width),
                PropertyValuesHolder.ofFloat("height", from.height, to.height),
                PropertyValuesHolder.ofInt("alpha", bgAlpha, runState == STATE_TRANSFORM_IN ? 255 : 0));
        animator.addUpdateListener(animation -> {
            transform.scale = (Float) animation.getAnimatedValue("scale");
            transform.left = (Float) animation.getAnimatedValue("left");
            transform.top = (Float) animation.getAnimatedValue("top");
            transform.width = (Float) animation.getAnimatedValue("width");
            transform.height = (Float) animation.getAnimatedValue("height");
            bgAlpha = (Integer) animation.getAnimatedValue("alpha");
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transforming = false;
                // Only a finished zoom-in returns to STATE_NORMAL; after a zoom-out the state
                // stays, so onDraw keeps the picture at the thumbnail frame over a clear
                // background.
                if (runState == STATE_TRANSFORM_IN) {
                    state = STATE_NORMAL;
                    invalidate();
                }
                notifyTransform(runState);
            }
        });
        // Set just before start so transformOut is blocked for the whole run.
        transforming = true;
        animator.start();
    }

    private void notifyTransform(int status) {
        if (listener != null) {
            listener.onTransformComplete(status);
        }
    }

    /**
     * Called when a zoom-in (1) or zoom-out (2) has ended.
     */
    public interface OnTransformListener {
        void onTransformComplete(int status);
    }

    /**
     * One frame: a clip rectangle at left and top with width and height, plus the picture scale,
     * all in view coordinates.
     */
    private static class Transform {
        float scale;
        float left;
        float top;
        float width;
        float height;

        Transform copy() {
            Transform t = new Transform();
            t.scale = scale;
            t.left = left;
            t.top = top;
            t.width = width;
            t.height = height;
            return t;
        }
    }
}
