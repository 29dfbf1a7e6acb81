/*
 * Ends the local login. clearSession removes the posted notification and resets the stored login
 * data; handleSessionError does that first, then opens LoginActivity, shows an optional message
 * and closes the calling activity.
 */
package com.eldaren.prints.partsmall.module.session;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.utils.ToastUtils;

public class SessionHelper {

    public static void handleSessionError(Context context, int reason) {
        // The session is cleared before LoginActivity starts, so the login screen opens logged
        // out.
        clearSession();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP removes activities
        // above an existing LoginActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // 0 means no message. Any other value is used as a string resource id.
        if (0 != reason) {
            ToastUtils.showResToast(reason);
        }
        // Only an Activity context can be finished. Other contexts just start login in a new task.
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
    }

    public static void clearSession() {
        // Uses the application instance, so it does not depend on the caller's context.
        NotificationManager mNotificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification that was posted with id 10.
        mNotificationManager.cancel(10);
        // Resets the user id, drops the stored tokens along with their time, then sets the login
        // flag to false.
        AppPreferences.getInstance().setUid(0);
        AppPreferences.getInstance().clearQiniuTokens();
        AppPreferences.getInstance().setQiniuTokenTime(0L);
        AppPreferences.getInstance().setLogin(false);
    }
}
