/*
 * Runs the in-app update flow. checkUpdate reports device info and parses the reply into a
 * VesionInfo, and showUpdateDialog offers the update when the server's version is newer.
 * downloadApk then streams the APK to one fixed file on a worker thread. The worker talks to the
 * UI through the static handler: message 1 copies the latest percentage into the progress bar.
 * Message 2 closes the progress dialog and opens the package installer if the file exists and
 * matches the installed app's package name and signatures. downloadApk sets the static context,
 * path, bar and dialog before starting the worker, so it must run before any handler message.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.entity.user.VesionInfo;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class AppUpdater {
    private static Context context;
    private static ProgressBar progressBar;
    private static Dialog progressDialog;
    private static int progress;
    private static String apkPath = "";
    /**
     * CancelClickListener sets this to true, and the download loop reads it once per chunk;
     * downloadApk clears it at every start, so a cancel from an earlier run does not stop the next
     * one.
     */
    static boolean cancelled = false;
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                progressBar.setProgress(progress);
            } else if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The file is missing after an I/O error, and the package or signatures may
                // differ; in either case no install starts and the dialog is only closed.
                File f = new File(apkPath);
                if (f.exists() && isSignedLikeInstalledApp(context, f.getAbsolutePath())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + f.toString()), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
        }
    };

    public static void checkUpdate(final Context context) {
        ApiRequests.reportDeviceInfo(context, new ResultCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onResponse(JSONObject jsonObject, int status, String message, String popupMessage) {
                Gson gson = new Gson();
                // Gson maps the whole reply object onto VesionInfo by field name, and the result
                // goes straight to the dialog logic.
                VesionInfo vesionInfo = gson.fromJson(jsonObject.toString(), VesionInfo.class);
                showUpdateDialog(context, vesionInfo);
            }
        });
    }

    public static void showUpdateDialog(Context context, VesionInfo vesionInfo) {
        // Example: code 1 with server version 12 against 11 from DeviceInfo.getVersionCode shows
        // the dialog, while 11 against 11 does nothing.
        if (vesionInfo.getCode() == 1) {//代表有版本更新

            //需要更新的版本大于当前版本
            if (vesionInfo.getVersion() > DeviceInfo.getVersionCode(context)) {
                //提示更新
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.dialog_has_new_vesion);
                dialog.setMessage(vesionInfo.getContent());

                //是否强制更新
                boolean cancelable = vesionInfo.getUpdate_type() == 0;//update_type不为0时强制更新
                // Example: update_type 0 gives a dialog that the back key can close and that has
                // both buttons; update_type 2 gives a dialog with only the update button that back
                // and outside touches cannot close.
                dialog.setCancelable(cancelable);

                DialogInterface.OnClickListener listener = UpdateClickListener.create(vesionInfo, context);
                // The update action sits in the negative slot and the later action in the positive
                // one; only the listeners decide what each button does.
                dialog.setNegativeButton(R.string.dialog_up_vesion, listener);

                if (cancelable) {
                    dialog.setPositiveButton(R.string.dialog_later_say, DismissClickListener.getInstance());
                }

                Dialog updateDialog = dialog.create();
                updateDialog.setCancelable(cancelable);
                try {
                    updateDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Returns the target File at once while the bytes are still arriving on the worker thread, so
     * the caller must not treat it as complete.
     */
    public static File downloadApk(final String url, Context co, boolean cancelable) {
        context = co;
        cancelled = false;
        // The APK goes to the root of external storage when it is mounted, otherwise to the app's
        // cache directory; the file name never changes, so each download overwrites the last one.
        if (isSdCardMounted()) {
            apkPath = Environment.getExternalStorageDirectory().toString() + "/lingjiandog.apk";
        } else {
            apkPath = BaseApplication.getInstance().getCacheDir().getAbsolutePath() + "/lingjiandog.apk";
        }
        final File apkFile = new File(apkPath);

        //准备升级对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_has_down);

        View view = View.inflate(context, R.layout.progress, null);
        progressBar = view.findViewById(R.id.progress);
        builder.setView(view);

        builder.setCancelable(cancelable);
        if (cancelable) {
            builder.setNegativeButton(R.string.text_btn_cancel, CancelClickListener.getInstance());
        }


        progressDialog = builder.create();
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

        new Thread() {
            public void run() {
                try {
                    URL downloadUrl = new URL(url);//URL地址
                    HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                    conn.connect();
                    int fileLength = conn.getContentLength();//文件大小

                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    byte[] buf = new byte[1024];
                    do {
                        int readCount = is.read(buf);
                        // The end of stream (-1) adds nothing, so the bar ends at 100.
                        count += Math.max(readCount, 0);
                        // Example: a 2048-byte file read as two full 1024-byte chunks gives 50
                        // after the first chunk and 100 after the second.
                        progress = (int) (((float) count / fileLength) * 100);
                        handler.sendEmptyMessage(1);//更新进度
                        // A read of 0 or -1 ends the download: message 2 closes the dialog and
                        // starts the install check.
                        if (readCount <= 0) {
                            handler.sendEmptyMessage(2);//安装
                            break;
                        }
                        fos.write(buf, 0, readCount);
                    } while (!cancelled);//点击取消退出更新
                    // After a cancel the loop exits without message 2, so no install check runs;
                    // the cancel button has already closed the dialog.
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The download ends here too: the partial file goes, and the dialog closes
                    // with nothing to install.
                    apkFile.delete();
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();

        return apkFile;
    }

    //判断SD卡是否被挂载
    private static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //判断下载的安装包与当前应用的包名和签名是否一致
    private static boolean isSignedLikeInstalledApp(Context ctx, String path) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // getPackageArchiveInfo returns null for a file that does not parse as a package,
            // which fails the check below.
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null
                    || !installed.packageName.equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares the Signature arrays element by element, so their count and
            // order must match as well as their contents.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
