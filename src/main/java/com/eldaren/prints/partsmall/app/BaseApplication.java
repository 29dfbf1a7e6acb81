/*
 * On start, the application keeps a static reference to itself for app-wide context access,
 * records the main thread, starts BaseService, installs the crash handler and configures the
 * shared OkHttp client. Both static WebSocketManager fields hold what WebSocketManager.getInstance
 * returns: connection is set when the class loads, and webSocketManager is set in onCreate.
 * Activities are tracked in a stack through addActivity and removeActivity.
 */
package com.eldaren.prints.partsmall.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.eldaren.okhttp.HttpClientManager;
import com.eldaren.prints.partsmall.handler.CrashHandler;
import com.eldaren.prints.partsmall.service.BaseService;
import com.eldaren.prints.partsmall.utils.WebSocketManager;

import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends Application {
    /**
     * application实例
     */
    private static BaseApplication instance;

    public static WebSocketManager webSocketManager;

    /**
     * The push connection every WebSocket command is sent through (ApiRequests).
     */
    public static WebSocketManager connection = WebSocketManager.getInstance();

    /**
     * Both are set in onCreate; myTid gives the kernel thread id, not Thread.getId.
     */
    private static Thread mainThread = null;
    private static long mainThreadId = 0;

    private Stack<Activity> activities = new Stack<Activity>();

    private Stack<Service> services = new Stack<Service>();

    /**
     * Returns null until onCreate has run, and the two context getters behave the same.
     */
    public static BaseApplication getInstance(){
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 初始化mainThread相关信息
        mainThread = Thread.currentThread();
        mainThreadId = android.os.Process.myTid();

        webSocketManager = WebSocketManager.getInstance();

        startService(new Intent(this, BaseService.class));
        initCrashHandler();
        initOkHttp();
    }

    /**
     * 初始化CrashHandler
     */
    private void initCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * RequestCall uses this client unchanged whenever a call sets no timeouts of its own.
     */
    private void initOkHttp() {
        HttpClientManager manager = HttpClientManager.getInstance();
        manager.setTag("Okhttp");
        manager.setTimeout(10, TimeUnit.SECONDS);
    }


    public void addActivity(Activity activity) {
        activities.push(activity);
    }

    public void removeActivity(Activity activity) {
        // Stack.remove works at any position and removes the first entry equal to the activity.
        activities.remove(activity);
    }

}
