/*
 * RxJava action that receives the permission result, casts the emitted value to Boolean and hands
 * it to the welcome screen's onStoragePermission; create builds it.
 */
package com.eldaren.prints.partsmall.module.start;

import rx.functions.Action1;

final class StoragePermissionAction implements Action1 {

    private final WelcomeActivity activity;

    private StoragePermissionAction(WelcomeActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(WelcomeActivity activity) {
        return new StoragePermissionAction(activity);
    }

    @Override
    public void call(java.lang.Object o) {
        activity.onStoragePermission((Boolean) o);
    }
}
