/*
 * Read-only holder of one tracking entry's text and time; both are strings and stay null if never
 * set.
 */
package com.eldaren.prints.partsmall.module.user.order.model;

/**
 * One logistics event ("trace" of get_logistics_track_info), newest first.
 */
public class LogisticsTrackModel {

    private String context; // event text
    private String time;    // event time

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
