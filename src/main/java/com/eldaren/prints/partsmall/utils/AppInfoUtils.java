/*
 * Reads the running app's own package record from PackageManager and copies its label, icon,
 * package name, APK path, version name, version code and two flag-derived booleans into an
 * AppInfo. getAppInfo looks the package up with flags 0 and passes the result to buildAppInfo.
 * buildAppInfo loads the label and icon through the same PackageManager and fills the AppInfo
 * constructor. A failed lookup is printed and yields null, so callers must check for it.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 当前App信息相关的工具类
 */

public class AppInfoUtils {

    /**
     * 获取当前应用的信息, 获取失败时返回null
     */
    public static AppInfo getAppInfo(Context context) {
        AppInfo appInfo = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // The package name comes from the application context, so an Activity, a Service or
            // any other Context of this app resolves the same package.
            pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            appInfo = buildAppInfo(pm, pi);
        }
        return appInfo;
    }

    /**
     * Build Apps information
     */
    private static AppInfo buildAppInfo(PackageManager pm, PackageInfo pi) {
        ApplicationInfo ai = pi.applicationInfo;
        // toString turns the label's CharSequence into a plain String, which drops any styling
        // spans it carried.
        String name = ai.loadLabel(pm).toString();
        Drawable icon = ai.loadIcon(pm);
        String packageName = pi.packageName;
        String sourceDir = ai.sourceDir;
        String versionName = pi.versionName;
        int versionCode = pi.versionCode;
        boolean isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 1;
        boolean isSd = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 1;
        // The two booleans fill the constructor's userApp and userAppFlag parameters in that
        // order, and both come from the same FLAG_SYSTEM test.
        return new AppInfo(name, icon, packageName, sourceDir, versionName, versionCode, isSystem, isSd);
    }

    /**
     * 描述当前应用信息的类
     */
    public static class AppInfo {
        private Drawable icon;
        private String label;
        private String packageName;
        private String sourceDir;
        private String versionName;
        private int versionCode;
        private boolean userApp;
        private boolean userAppFlag;

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setUserApp(boolean userApp) {
            this.userApp = userApp;
        }

        public void setUserAppFlag(boolean userAppFlag) {
            this.userAppFlag = userAppFlag;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSourceDir(String sourceDir) {
            this.sourceDir = sourceDir;
        }

        /**
         * versionCode is the only field with a getter; the other fields can be written through
         * setters but not read back from outside.
         */
        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        /**
         * Each value goes through its setter, so any logic later added to a setter also runs
         * during construction.
         */
        public AppInfo(String label, Drawable icon, String packageName, String sourceDir,
                       String versionName, int versionCode, boolean userApp, boolean userAppFlag) {
            super();
            this.setLabel(label);
            this.setIcon(icon);
            this.setPackageName(packageName);
            this.setSourceDir(sourceDir);
            this.setVersionName(versionName);
            this.setVersionCode(versionCode);
            this.setUserApp(userApp);
            this.setUserAppFlag(userAppFlag);
        }
    }
}
