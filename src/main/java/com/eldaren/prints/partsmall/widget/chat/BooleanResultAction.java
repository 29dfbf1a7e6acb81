/*
 * Adapts an RxJava Action1 to a BooleanCallback, casting each emitted value to Boolean before
 * passing it on.
 */
package com.eldaren.prints.partsmall.widget.chat;

import rx.functions.Action1;

final class BooleanResultAction implements Action1 {
    private final BooleanCallback callback;

    private BooleanResultAction(BooleanCallback callback) {
        this.callback = callback;
    }

    public static Action1 create(BooleanCallback callback) {
        return new BooleanResultAction(callback);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // A value that is not a Boolean throws ClassCastException here, while null passes the
        // cast.
        this.callback.onResult((Boolean) obj);
    }
}
