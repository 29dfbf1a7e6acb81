/*
 * Sends MotionEvents to a view's root so that the whole dispatch path, interceptions included,
 * sees them as it would a finger. drag sends a down, up to ten moves and an up that share one down
 * time; tap is a drag of zero followed by a looper pass.
 */
package com.eldaren.prints.partsmall;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

/** Finger gestures on a laid-out view, sent through its window's root as the system does. */
public final class Touch {
    private Touch() {
    }

    /** A tap at the centre of the view; then runs the click that the release posted. */
    public static void tap(View view) {
        drag(view, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A press at the centre of the view, moved by dy pixels (positive: down) in steps, released. */
    public static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 100) sized 200 by 50 gives (140, 125).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x, y);
        // Ten even steps: dy = 300 moves to y+30, y+60 and so on up to y+300; dy = 0 sends no
        // moves.
        for (int step = 1; step <= 10 && dy != 0; step++) {
            send(root, down, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f);
        }
        send(root, down, MotionEvent.ACTION_UP, x, y + dy);
    }

    private static void send(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
