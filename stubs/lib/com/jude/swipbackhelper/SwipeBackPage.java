/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in. The page only keeps its settings and listeners; no swipe gesture is installed, so
 * swipe-back is effectively disabled on every screen.
 */
package com.jude.swipbackhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back settings of one Activity. Every setter returns this page so calls can be chained;
 * the single-letter names are the obfuscated ones the app calls.
 */
public class SwipeBackPage {

    private boolean enabled;
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

    SwipeBackPage() {
    }

    /** setSwipeBackEnable: stored only; the stand-in never swipes. */
    public SwipeBackPage b(boolean enable) {
        this.enabled = enable;
        return this;
    }

    /** setSwipeEdge (px): ignored by the stand-in. */
    public SwipeBackPage b(int edgePx) {
        return this;
    }

    /** setSwipeEdgePercent: ignored by the stand-in. */
    public SwipeBackPage a(float edgePercent) {
        return this;
    }

    /** setSwipeSensitivity: ignored by the stand-in. */
    public SwipeBackPage b(float sensitivity) {
        return this;
    }

    /** setScrimColor: ignored by the stand-in. */
    public SwipeBackPage c(int scrimColor) {
        return this;
    }

    /** setClosePercent: ignored by the stand-in. */
    public SwipeBackPage c(float closePercent) {
        return this;
    }

    /** setSwipeRelateEnable: ignored by the stand-in. */
    public SwipeBackPage a(boolean relate) {
        return this;
    }

    /** setSwipeRelateOffset: ignored by the stand-in. */
    public SwipeBackPage a(int offsetPx) {
        return this;
    }

    /** addListener (obfuscated name). */
    public SwipeBackPage a(SwipeListener listener) {
        return addListener(listener);
    }

    /** addListener with the obfuscated listener type. */
    public SwipeBackPage a(e listener) {
        return addListener(listener);
    }

    /** Keeps the listener; with no gesture it is never called. */
    public SwipeBackPage addListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }
}
