/*
 * Wraps a call to WebSocketManager.notifyConnectionChanged in a Runnable so that sendText can post
 * it to the main-thread handler.
 */
package com.eldaren.prints.partsmall.utils;

final class NotifyRunnable implements Runnable {
    private final WebSocketManager manager;

    private NotifyRunnable(WebSocketManager manager) {
        this.manager = manager;
    }

    public static Runnable create(WebSocketManager manager) {
        return new NotifyRunnable(manager);
    }

    @Override
    public void run() {
        manager.notifyConnectionChanged();
    }
}
