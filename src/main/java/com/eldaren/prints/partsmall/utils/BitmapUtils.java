/*
 * Bitmap helpers: a crop or transform that retries once after garbage collection when memory runs
 * out, a JPEG writer that shrinks large images and lowers their quality before saving and then
 * asks the media index to rescan the file, and a bounds-only size probe. The size probe reuses one
 * static BitmapFactory.Options object, so its results live in state shared between calls.
 */
package com.eldaren.prints.partsmall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static int defaultQuality = 120;
    private static final String tag = BitmapUtils.class.getSimpleName();

    /**
     * Shared by every getImageSize call; its outWidth and outHeight are overwritten each time.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * On OutOfMemoryError, collects garbage and tries once more; returns null when memory is still
     * short.
     */
    public static Bitmap createBitmapSafely(Bitmap bitmap, int x, int y,
                                            int width, int height, Matrix m, boolean filter) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, x, y, width, height, m,
                    filter);
        } catch (java.lang.OutOfMemoryError error) {
            System.gc();
            System.runFinalization();
            try {
                result = Bitmap.createBitmap(bitmap, x, y, width, height, m,
                        filter);
            } catch (java.lang.OutOfMemoryError again) {
                // gives up
            }
        }
        // Null when both attempts ran out of memory, so callers must check before use.
        return result;
    }

    public static boolean saveBitmap(String filepath, Bitmap bitmap) {
        boolean saved = true;
        LogUtil.d(tag, (bitmap.getWidth() * bitmap.getHeight()) + "");
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Taken from the size before scaling; e.g. 1080x1920 gives 2073, which is above 1000, so
        // quality drops to 85.
        int kiloPixels = (int) ((width * height) / (1000));
        // scale down to fit within 1080x1920, never scale up
        float scaleX = width / 1080.0F;
        float scaleY = height / 1920.0F;
        float minScale = scaleX < scaleY ? scaleX : scaleY;
        // The smaller ratio wins and is clamped to at least 1, so small images keep their size;
        // e.g. 2160x2000 gives ratios 2 and about 1.04, so the scale is 1.04 and the result about
        // 2076x1920.
        float scale = (minScale < 1) ? 1 : minScale;
        int scaledWidth = (int) (width / scale);
        int scaledHeight = (int) (height / scale);
        try {
            // If scaling throws, the original bitmap is compressed instead.
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int quality = 100;
        if (kiloPixels > 1000) {
            quality = 85;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                fos.flush();
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            saved = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioexception1) {
                    ioexception1.printStackTrace();
                }
            }
        }
        if (saved) {
            try {
                // Runs only when writing raised no IOException; a failed rescan is printed but
                // does not change the result.
                FileUtils.refreshMedia(new File(filepath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    public static Point getImageSize(String path) {
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the flag
        // stays set on the shared options.
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);
        LogUtil.i(tag, "Bitmap Height = " + decodeOptions.outHeight + " Width = " + decodeOptions.outWidth);
        return new Point(decodeOptions.outWidth, decodeOptions.outHeight);
    }
}
