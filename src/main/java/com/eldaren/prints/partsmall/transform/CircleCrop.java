/*
 * A Glide transformation that keeps the centred square of a bitmap and draws it as an anti-aliased
 * circle into a pooled or new ARGB_8888 bitmap. The requested output size is ignored: the result
 * is always as wide as the source's shorter side. getId returns the same value for every instance.
 */
package com.eldaren.prints.partsmall.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide circle transform
 */

public class CircleCrop extends BitmapTransformation {

    public CircleCrop(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; only the source size decides the result size.
        return cropCircle(pool, source);
    }

    private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Example: a 300x200 source gives size 200, x = 50 and y = 0, so the middle 200x200 region
        // is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of the exact size and config when one is available; null means
        // none is, so a new one is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP with a shader anchored at the canvas origin maps the squared pixels one to one
        // onto the size x size result, so the circle below covers the square exactly.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Float division keeps the half pixel on odd sizes, e.g. size 201 gives a centre and
        // radius of 100.5.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // A constant class name, so every CircleCrop instance yields the same id.
        return getClass().getName();
    }
}
