/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in. The page only keeps its settings and listeners; no swipe gesture is installed, so
 * swipe-back is effectively disabled on every screen.
 */
package com.jude.swipbackhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back settings of one Activity. Every setter returns this page so calls can be chained.
 */
public class SwipeBackPage {

    private boolean enabled;
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

    SwipeBackPage() {
    }

    /** Stored only; the stand-in never swipes. */
    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enabled = enable;
        return this;
    }

    /** The touch area (px): ignored by the stand-in. */
    public SwipeBackPage setSwipeEdge(int edgePx) {
        return this;
    }

    /** Ignored by the stand-in. */
    public SwipeBackPage setSwipeEdgePercent(float edgePercent) {
        return this;
    }

    /** Ignored by the stand-in. */
    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        return this;
    }

    /** Ignored by the stand-in. */
    public SwipeBackPage setScrimColor(int scrimColor) {
        return this;
    }

    /** Ignored by the stand-in. */
    public SwipeBackPage setClosePercent(float closePercent) {
        return this;
    }

    /** Ignored by the stand-in. */
    public SwipeBackPage setSwipeRelateEnable(boolean relate) {
        return this;
    }

    /** Ignored by the stand-in. */
    public SwipeBackPage setSwipeRelateOffset(int offsetPx) {
        return this;
    }

    /** Keeps the listener; with no gesture it is never called. */
    public SwipeBackPage addListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }
}
