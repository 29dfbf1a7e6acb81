/*
 * Replacement for the runtime-permission library com.tbruyelle.rxpermissions (RxJava 1), which no
 * registry serves: {@code b} is the obfuscated name of RxPermissions, used by the chat screens.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;

import rx.Observable;

/**
 * Obfuscated name of {@link RxPermissions}: {@code a(Context)} = getInstance,
 * {@code b(String...)} = request.
 */
public final class b {

    private final RxPermissions permissions;

    private b(RxPermissions permissions) {
        this.permissions = permissions;
    }

    /** getInstance. */
    public static b a(Context context) {
        return new b(RxPermissions.getInstance(context));
    }

    /** request: see {@link RxPermissions#request(String...)}. */
    public Observable<Boolean> b(String... permissionNames) {
        return permissions.request(permissionNames);
    }
}
