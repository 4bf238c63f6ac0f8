/*
 * Glide transformation that makes an image circular: the source is centred on a white square whose
 * side is its longer edge, and that square is then painted through a shader as a circle onto an
 * ARGB_8888 bitmap, taken from the pool when possible.
 */
package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.ApiUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleImageTransform extends BitmapTransformation {

    private Context mContext;

    public CircleImageTransform(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return roundCrop(pool, source);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Paint mPaint = new Paint();
        mPaint.setColor(ApiUtils.getColor(mContext, R.color.white_color));
        int size = source.getWidth();
        float x = 0;
        float y = 0;
        // 以较长的一边为边长，把原图居中画到白色正方形上
        if (source.getWidth() > source.getHeight()) {// 说明宽度大于高度
            // Example: a 200x100 source gives size 200 and y = 50, centring it between white
            // bands; a 100x200 source gives x = 50 instead.
            y = (source.getWidth() - source.getHeight()) / 2.0F;
            size = source.getWidth();
        } else {// 说明宽度不大于高度
            x = (source.getHeight() - source.getWidth()) / 2.0F;
            size = source.getHeight();
        }
        Bitmap oldBitmap = Bitmap.createBitmap(size, size, source.getConfig());
        Canvas canvas = new Canvas(oldBitmap);

        canvas.drawRect(0, 0, size, size, mPaint);
        canvas.drawBitmap(source, x, y, mPaint);

        // 把画布变成圆形
        Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvasRect = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(oldBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, (float) size, (float) size);
        // A corner radius of half the side turns the rounded rectangle into a full circle; the
        // intermediate square is then recycled.
        canvasRect.drawRoundRect(rectF, size / 2.0F, size / 2.0F, paint); // 把画布弄成圆形
        oldBitmap.recycle();
        return bitmap;

    }

    @Override
    public String getId() {
        // Class name plus a constant, so every instance yields the same cache key.
        return getClass().getName() + Math.round(10000.0F);
    }
}
