/*
 * Wraps three picture jobs: choosing pictures, taking a photo and shrinking a picture before
 * upload. pick hands off to ImagePickerActivity, which calls toSelectResult on the system picker's
 * answer. toSelectResult copies each content Uri to a cache file through toLocalPath, so callers
 * always get plain file paths. takePhoto returns the target path before the camera runs, so the
 * caller must keep it until its onActivityResult sees REQUEST_CAMERA. compressImage then works on
 * any of those paths.
 */
package com.eldaren.prints.partsmall.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择与拍照
 * <p>
 * The pickers start ImagePickerActivity for result {@link #REQUEST_PICK} (4660). That screen hands
 * on to the system image picker and answers RESULT_OK with an ArrayList&lt;String&gt;
 * {@link #EXTRA_RESULT} ("select_result") of local file paths. takePhoto starts the camera for
 * result {@link #REQUEST_CAMERA} (4661).
 */
public class ImagePicker {
    /**
     * These codes come back in onActivityResult of the starting Activity, which tells the two
     * answers apart by them; ImagePickerActivity also reuses REQUEST_PICK for its own request to
     * the system picker.
     */
    public static final int REQUEST_PICK = 4660;
    public static final int REQUEST_CAMERA = 4661;

    /** 选择结果: ArrayList&lt;String&gt; of local paths */
    public static final String EXTRA_RESULT = "select_result";
    /** 最多选择的图片数 */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** 选择模式: 0 单选, 1 多选 */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Starts the picker for result 4660. In multi mode (1) up to maxCount pictures can be chosen;
     * in single mode (0) one.
     */
    public static void pick(Activity activity, int maxCount, int mode) {
        // The extras are read back in ImagePickerActivity.onCreate, with 1 and MODE_SINGLE as
        // defaults when they are missing.
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Turns the system picker's answer (one Uri in getData, several in getClipData) into local
     * file paths, at most maxCount of them: file Uris give their path, content Uris are copied
     * into the app's cache directory. Uris that cannot be read are left out.
     */
    public static ArrayList<String> toSelectResult(Context context, Intent data, int maxCount) {
        List<Uri> uris = new ArrayList<Uri>();
        if (data != null) {
            // When ClipData is present, getData is not read, so an item that a picker puts in both
            // places is added only once.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    if (clipData.getItemAt(i).getUri() != null) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            // The cap counts only paths that were read. With five Uris, maxCount 3 and the second
            // Uri unreadable, the first, third and fourth are returned. A maxCount of 0 or below
            // still allows one.
            if (paths.size() >= Math.max(maxCount, 1)) {
                break;
            }
            // The current count goes into the cache file name, which keeps copies made in the same
            // millisecond apart.
            String path = toLocalPath(context, uri, paths.size());
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String toLocalPath(Context context, Uri uri, int index) {
        // File Uris already point at a readable path, so they are returned without a copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy is named .jpg whatever the source type, for example pick_<millis>_0.jpg in
        // getCacheDir.
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider may return null; in that case the output file is never opened or created.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path, including the early null return and an
            // exception. Each is closed on its own, so a failed close does not skip the other.
            closeQuietly(in);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the system camera for result 4661, writing the photo to a new file under
     * &lt;external storage&gt;/prints_parts_mall/, handed to the camera as a content Uri of the app's
     * FileProvider (a file Uri is refused or rewritten by newer systems). Returns that file's path,
     * which holds the photo once the result is RESULT_OK; null when there is no camera app.
     */
    public static String takePhoto(Activity activity) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "prints_parts_mall");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile throws IllegalArgumentException unless photo lies under a path exposed by
        // the provider registered as <package>.fileprovider.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a camera app nothing is started and the caller gets null, so it must not wait
        // for REQUEST_CAMERA.
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return photo.getAbsolutePath();
    }

    /**
     * Makes a smaller JPEG copy of the picture for sending (at most 1080x1920, see
     * BitmapUtils.saveBitmap) in the cache directory and returns its path; the original path when
     * the picture cannot be decoded or written. Does file work: call it off the main thread.
     */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first decode only reads the size. A file that is not a picture leaves width or
        // height at 0 or below, and then the original path is returned unchanged.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        // Decode at no more than twice the target size; saveBitmap scales the rest of the way.
        int sampleSize = 1;
        // sampleSize stays a power of two. For an 8000x6000 picture: at 1, 8000/2=4000 is at least
        // 2160, so it doubles. At 2, 8000/4=2000 and 6000/4=1500 are under 2160 and 3840, so it
        // stops and decodes at 4000x3000.
        while (options.outWidth / (sampleSize * 2) >= 1080 * 2
                || options.outHeight / (sampleSize * 2) >= 1920 * 2) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the full decode fails even though the bounds were read; the original path is
        // then used.
        if (bitmap == null) {
            return path;
        }
        // The old extension is stripped before .jpg is added: photo.png gives
        // compress_<millis>_photo.jpg.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_"
                + new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        boolean saved = BitmapUtils.saveBitmap(out.getAbsolutePath(), bitmap);
        return saved ? out.getAbsolutePath() : path;
    }
}
