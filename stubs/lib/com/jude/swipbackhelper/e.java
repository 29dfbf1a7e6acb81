/*
 * Replacement for the swipe-back library com.jude.swipbackhelper, which no registry serves: a plain
 * stand-in. {@code e} is the obfuscated name of the swipe listener; it is the same type as
 * SwipeListener (a(float,int) = onScroll, a() = onEdgeTouch, b() = onScrollToClose).
 */
package com.jude.swipbackhelper;

/**
 * Obfuscated name of {@link SwipeListener}, kept because the app subclasses it under this name.
 */
public interface e extends SwipeListener {
}
