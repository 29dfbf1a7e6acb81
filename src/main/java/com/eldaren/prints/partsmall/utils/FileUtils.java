/*
 * Two file helpers: one tells the media scanner about a saved file, the other returns the video
 * cache folder on external storage and creates it on first use.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.eldaren.prints.partsmall.app.BaseApplication;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Asks the media scanner to add the file, so a saved picture shows in the gallery.
     */
    public static void refreshMedia(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        // Sent through the application instance, so it works without an Activity.
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The video cache directory, &lt;external storage&gt;/.prints_parts_mall/video/cache/ (the same
     * path AppPreferences uses), created when missing.
     */
    public static File getVideoCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ".prints_parts_mall" + File.separator + "video"
                + File.separator + "cache" + File.separator);
        // The result of mkdirs is not checked: if creation fails, the same File is still returned
        // and the failure only shows on the first write.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
