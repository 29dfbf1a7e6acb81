/*
 * Replacement for the runtime-permission library com.tbruyelle.rxpermissions (RxJava 1), which no
 * registry serves. It answers from the real permission state (ContextCompat.checkSelfPermission)
 * and asks the system for the missing permissions through a headless fragment.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.AsyncSubject;

/**
 * Requests runtime permissions and reports, as one {@code Boolean}, whether all of them are
 * granted.
 */
public class RxPermissions {

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * An instance bound to {@code context}. To ask the user, the context must be (or wrap) an
     * Activity; with any other context only the current state is reported.
     */
    public static RxPermissions getInstance(Context context) {
        // Makes a new instance on every call and keeps the context as given, whereas the library's
        // getInstance keeps one singleton built on the application context.
        return new RxPermissions(context);
    }

    /**
     * On subscription (which must happen on the main thread): emits {@code true} at once when all
     * {@code permissions} are already granted; otherwise asks the system for the missing ones and
     * emits, when the user has answered, whether all are granted then. Emits exactly one value and
     * completes.
     *
     * <p>Where nobody can answer the system's permission dialog (no Activity, Android before 6.0,
     * or a Robolectric test run), the current state is emitted instead of asking, so under
     * Robolectric permissions granted with {@code ShadowApplication.grantPermissions} give
     * {@code true} and the others {@code false}.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return requestNow(permissions);
            }
        });
    }

    private Observable<Boolean> requestNow(String[] permissions) {
        String[] missing = missing(context, permissions);
        if (missing.length == 0) {
            return Observable.just(true);
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < 23 || isRobolectric()) {
            // Before Android 6.0 the library counts every permission as granted and emits true,
            // but here a permission the package does not hold still gives false.
            return Observable.just(false);
        }
        final AsyncSubject<Boolean> result = AsyncSubject.create();
        // Asks through a headless fragment added to the caller's Activity, whereas the library
        // starts its own transparent ShadowActivity by Intent from the context.
        PermissionRequestFragment.start(activity, missing, new PermissionRequestFragment.Callback() {
            @Override
            public void onAnswered() {
                // Read the state again rather than trusting the result arrays, which are empty
                // when the request was cancelled.
                result.onNext(missing(context, permissions).length == 0);
                result.onCompleted();
            }
        });
        return result;
    }

    static String[] missing(Context context, String[] permissions) {
        List<String> list = new ArrayList<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Robolectric's build properties name every product field "robolectric". */
    private static boolean isRobolectric() {
        return Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("robolectric");
    }
}
