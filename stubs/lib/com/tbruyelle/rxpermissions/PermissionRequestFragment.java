/*
 * Replacement for the runtime-permission library com.tbruyelle.rxpermissions (RxJava 1), which no
 * registry serves: the headless fragment that asks the system for permissions on behalf of
 * RxPermissions and hands back the answer.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A UI-less fragment added to the requesting Activity; it calls {@code requestPermissions} and,
 * on the result, reports to its callback and removes itself. Public with a no-argument
 * constructor only because the framework re-creates fragments by reflection; a re-created one
 * (without callback) just removes itself.
 */
@SuppressWarnings("deprecation") // the framework fragment works with any Activity
public class PermissionRequestFragment extends Fragment {

    interface Callback {
        void onAnswered();
    }

    private static final String TAG = "com.tbruyelle.rxpermissions.request";
    private static final int REQUEST_CODE = 42;
    private static int counter;

    private Callback callback;
    private String[] permissions;
    private boolean asked;

    public PermissionRequestFragment() {
    }

    static void start(Activity activity, String[] permissions, Callback callback) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, TAG + (counter++)).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes so the answer still reaches the subscriber.
        setRetainInstance(true);
        if (callback == null) {
            remove();
        } else if (!asked) {
            asked = true;
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback answer = callback;
        callback = null;
        remove();
        if (answer != null) {
            answer.onAnswered();
        }
    }

    private void remove() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
