/*
 * Carries one cancel reason text, returned as held and null when unset.
 */
package com.eldaren.prints.partsmall.module.user.order.model;

/**
 * One cancel reason ("list" of cancel_reason).
 */
public class ReasonModel {

    private String reason;

    public String getReason() {
        return reason;
    }
}
