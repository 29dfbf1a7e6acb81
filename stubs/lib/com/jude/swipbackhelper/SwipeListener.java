/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in. This is the listener of a page.
 */
package com.jude.swipbackhelper;

/**
 * Listener for the swipe-back gesture of a {@link SwipeBackPage}. The stand-in page has no gesture,
 * so these are never called; they exist so the app's listeners compile and behave as "no swipe".
 */
public interface SwipeListener {

    /** The page is being dragged: {@code percent} of the width, {@code px} pixels. */
    void onScroll(float percent, int px);

    /** A drag started at the edge. */
    void onEdgeTouch();

    /** The drag went far enough that the page closes. */
    void onScrollToClose();
}
