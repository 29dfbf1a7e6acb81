/*
 * A service that can only be started: each start hands off to Navigator.startPushService and asks
 * the system to restart it, while onBind returns null so no client can bind to it.
 */
package com.eldaren.prints.partsmall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eldaren.prints.partsmall.helper.Navigator;

/**
 * 常驻服务
 * <p>
 * Started by BaseApplication when the process starts. Each start (and each restart by the system,
 * as it is sticky) makes sure the push service runs.
 */
public class BaseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Navigator.startPushService(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
