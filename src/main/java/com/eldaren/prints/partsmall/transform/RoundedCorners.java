/*
 * A Glide transformation that draws a bitmap with rounded corners into a pooled or new ARGB_8888
 * bitmap of the same width and height. The constructor converts its radius argument to pixels with
 * the system display density. getId appends the rounded pixel radius, so instances with different
 * radii get different ids.
 */
package com.eldaren.prints.partsmall.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCorners extends BitmapTransformation {

    /**
     * Radius in pixels after density scaling, used for both the x and y corner radii.
     */
    private float radius = 0f;

    public RoundedCorners(Context context, int radius) {
        super(context);
        // Scales by the system display density rather than the passed context, e.g. radius 8 at
        // density 2.0 gives 16f.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result keeps the input's own size.
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Pooled bitmap of the input's exact size when available; null means none is, so a new one
        // is allocated.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle spans the whole bitmap, so only the corner areas outside the rounded arcs
        // go undrawn.
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Appends the rounded pixel radius, e.g. 16.0 gives the class name followed by "16"; radii
        // that round to the same integer share an id.
        return getClass().getName() + Math.round(radius);
    }
}
