/*
 * Replacement for the pull-to-refresh library com.handmark.pulltorefresh (Android-PullToRefresh),
 * which no registry serves. A plain vertical LinearLayout: a header, the refreshable view and a
 * footer. Dragging down at the top (or setRefreshing()) starts a pull-down refresh, dragging up at
 * the end starts a pull-up load, as the Mode allows; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a refreshable view {@code T} created by the subclass in
 * {@link #createRefreshableView(Context, AttributeSet)} (called from the constructor, before the
 * subclass's own fields are set).
 *
 * <p>Gesture: a vertical drag beyond the touch slop that starts while the refreshable view cannot
 * scroll further in that direction ({@link #isReadyForPullStart()} / {@link #isReadyForPullEnd()})
 * opens the header (drag down) or footer (drag up) by half the finger distance. Released at
 * 60&nbsp;dp or more, it refreshes: the header/footer stays open with the "refreshing" text and
 * the listener is called once; otherwise it closes. While refreshing no new pull starts.
 *
 * <p>Listeners: an {@link OnRefreshListener} gets {@code onRefresh} for both directions; an
 * {@link OnRefreshListener2} gets {@code onPullDownToRefresh} (header) or
 * {@code onPullUpToRefresh} (footer). Setting one clears the other.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed. */
    public enum Mode {
        /** Only pull down from the top (refresh). */
        PULL_FROM_START,
        /** Pull down from the top (refresh) and pull up from the end (load more). */
        BOTH
    }

    /** Called for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the direction of the refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0;
    private static final int START = 1;
    private static final int END = 2;
    private static final float FRICTION = 2.0f;
    private static final int REFRESH_HEIGHT_DP = 60;

    private final T refreshableView;
    private final LoadingView header;
    private final LoadingView footer;
    private final int touchSlop;
    private final int refreshHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean refreshing;
    private int dragging = NONE;
    private float initialX;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The library's release threshold is the header's own measured size; this stub uses a
        // fixed 60 dp instead, for example 150 px at density 2.5.
        refreshHeight = Math.round(REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        // The header and footer texts are fixed here; the library takes them from string resources
        // and also shows an arrow and a progress indicator.
        header = new LoadingView(context, "下拉刷新", "松开刷新", "正在刷新…");
        footer = new LoadingView(context, "上拉加载更多", "松开加载更多", "正在加载…");
        refreshableView = createRefreshableView(context, attrs);

        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the wrapped view; {@code attrs} are the attributes of this layout's XML tag. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is at its top, so a drag down may start a refresh. */
    protected boolean isReadyForPullStart() {
        // The library declares isReadyForPullStart and isReadyForPullEnd abstract, so every
        // subclass must supply them; this stub gives both a default built on canScrollVertically.
        return !refreshableView.canScrollVertically(-1);
    }

    /** True when the wrapped view is at its end, so a drag up may start a load. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    /** The wrapped view. */
    public T getRefreshableView() {
        return refreshableView;
    }

    /** Sets which pulls are allowed; a refresh already running is not affected. */
    public void setMode(Mode mode) {
        this.mode = mode != null ? mode : Mode.PULL_FROM_START;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** getLoadingLayoutProxy: the labels of the header ({@code includeStart}) and/or footer. */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) {
                    header.setLastUpdatedLabel(label);
                }
                if (includeEnd) {
                    footer.setLastUpdatedLabel(label);
                }
            }
        };
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Closes the header/footer and ends the refresh. */
    public void onRefreshComplete() {
        refreshing = false;
        dragging = NONE;
        header.show(0, LoadingView.PULL);
        footer.show(0, LoadingView.PULL);
    }

    /** Starts a pull-down refresh from code, as if the header had been pulled and released. */
    public void setRefreshing() {
        if (!refreshing) {
            startRefreshing(START);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, this stub lets every touch through to the wrapped view, so the list
        // can still scroll; by default the library intercepts move events during a refresh unless
        // scrolling while refreshing is enabled.
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                dragging = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    detectDrag(ev);
                }
                return dragging != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return false;
            default:
                return dragging != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty list): keep the
                // gesture if a pull could follow.
                initialX = ev.getX();
                initialY = ev.getY();
                dragging = NONE;
                return canPullStart() || canPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    detectDrag(ev);
                }
                if (dragging != NONE) {
                    LoadingView view = dragging == START ? header : footer;
                    float distance = dragging == START ? ev.getY() - initialY : initialY - ev.getY();
                    int height = Math.max(0, Math.round(distance / FRICTION));
                    view.show(height, height >= refreshHeight ? LoadingView.RELEASE : LoadingView.PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging != NONE) {
                    LoadingView view = dragging == START ? header : footer;
                    if (view.getLayoutParams().height >= refreshHeight) {
                        startRefreshing(dragging);
                    } else {
                        view.show(0, LoadingView.PULL);
                    }
                }
                dragging = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE) {
                    (dragging == START ? header : footer).show(0, LoadingView.PULL);
                }
                dragging = NONE;
                return true;
            default:
                return true;
        }
    }

    private void detectDrag(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        float dx = ev.getX() - initialX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && canPullStart()) {
            dragging = START;
        } else if (dy < 0 && canPullEnd()) {
            dragging = END;
        } else {
            return;
        }
        // The pull distance counts from here, so the header does not jump by the slop.
        initialY = ev.getY();
    }

    private boolean canPullStart() {
        return isReadyForPullStart();
    }

    private boolean canPullEnd() {
        return mode == Mode.BOTH && isReadyForPullEnd();
    }

    private void startRefreshing(int from) {
        refreshing = true;
        dragging = NONE;
        (from == START ? header : footer).show(refreshHeight, LoadingView.REFRESHING);
        (from == START ? footer : header).show(0, LoadingView.PULL);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (from == START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Header or footer: a state text and an optional last-updated line, centred. */
    private static final class LoadingView extends LinearLayout {

        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        private final String[] texts;
        private final TextView stateText;
        private final TextView updatedText;

        LoadingView(Context context, String pull, String release, String refreshing) {
            super(context);
            texts = new String[]{pull, release, refreshing};
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            stateText = new TextView(context);
            stateText.setText(pull);
            updatedText = new TextView(context);
            updatedText.setTextSize(12);
            updatedText.setVisibility(GONE);
            addView(stateText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(updatedText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void show(int height, int state) {
            stateText.setText(texts[state]);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
        }

        void setLastUpdatedLabel(CharSequence label) {
            updatedText.setText(label);
            updatedText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}
