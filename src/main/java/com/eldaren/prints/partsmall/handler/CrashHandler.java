package com.eldaren.prints.partsmall.handler;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;
import com.eldaren.prints.partsmall.utils.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = CrashHandler.class.getSimpleName();

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler 实例
    private static CrashHandler INSTANCE = new CrashHandler();
    //程序的 context 对象
    private Context context;
    private Map<String, String> crashInfo = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证 CrashHandler 单例
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化 CrashHandler
     */
    public void init(Context context) {
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该 CrashHandler 为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (!handleException(e) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, e);
        } else {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e1) {
                LogUtil.error(TAG, "error : ", e1);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理
     *
     * @return true:如果处理了该异常信息;否则返回false
     */
    private boolean handleException(Throwable e) {
        if (e == null) {
            return false;
        }

        e.printStackTrace();
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, R.string.text_error_crush, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();

        //bug分析收集
        AnalyticsUtils.reportError(context, e);
        return true;
    }
}
