/*
 * Glide transformation that redraws a bitmap with rounded corners by filling a round rectangle
 * with a bitmap shader; getId puts radius and url into the cache key, so other radii or sources
 * get their own cached results.
 */
package com.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角变换，radius 单位为 dp
 */
public class GlideRoundTransform extends BitmapTransformation {

    private float radius;
    private String url;

    public GlideRoundTransform(Context context, int radius, String url) {
        super(context);
        // Converts dp to pixels; example: radius 5 at density 2.0 gives 10 px.
        this.radius = context.getResources().getDisplayMetrics().density * radius;
        this.url = url;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Reuses a pooled bitmap of the source size when one exists; outWidth and outHeight are
        // not used, so the output keeps the source dimensions.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP matters only outside the bitmap, and the rectangle drawn below matches its size
        // exactly.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    /**
     * Cache key of the transformed image: radius and source url.
     */
    @Override
    public String getId() {
        return getClass().getName() + radius + url;
    }
}
