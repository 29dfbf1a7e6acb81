/*
 * Replacement for the pull-to-refresh library com.handmark.pulltorefresh (Android-PullToRefresh),
 * which no registry serves: the handle on the header/footer labels that
 * PullToRefreshBase.getLoadingLayoutProxy returns.
 */
package com.handmark.pulltorefresh.library;

/**
 * Labels of the pull header and/or footer.
 */
public interface ILoadingLayout {

    /** Second line under the state text (e.g. "last updated 12:00"); null hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
