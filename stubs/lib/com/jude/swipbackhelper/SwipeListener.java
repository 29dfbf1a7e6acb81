/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in. This is the listener of a page; callers use both the real names and the obfuscated
 * letters, so every method is a no-op default and an implementation overrides only what it needs.
 */
package com.jude.swipbackhelper;

/**
 * Listener for the swipe-back gesture of a {@link SwipeBackPage}. The stand-in page has no gesture,
 * so these are never called; they exist so the app's listeners compile and behave as "no swipe".
 */
public interface SwipeListener {

    /** The page is being dragged: {@code percent} of the width, {@code px} pixels. */
    default void onScroll(float percent, int px) {
    }

    /** A drag started at the edge. */
    default void onEdgeTouch() {
    }

    /** The drag went far enough that the page closes. */
    default void onScrollToClose() {
    }

    /** Obfuscated name of {@link #onScroll(float, int)}. */
    default void a(float percent, int px) {
    }

    /** Obfuscated name of {@link #onEdgeTouch()}. */
    default void a() {
    }

    /** Obfuscated name of {@link #onScrollToClose()}. */
    default void b() {
    }
}
