/*
 * A Glide bitmap transformation that redraws each loaded bitmap with rounded corners, with the
 * radius given in dp. transform() paints the source through a BitmapShader onto an ARGB_8888
 * bitmap of the same size, reusing one from Glide's pool when available. Only a rounded rectangle
 * is drawn, so the area outside the corners gets no paint.
 */
package com.w.schulte.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedTransformation extends BitmapTransformation {
    /**
     * Each instance keeps its own radius, and getId() reports it.
     */
    private float radius = 0f;

    public RoundedTransformation(Context context, int dp) {
        super(context);
        // Converts dp with the system display density; for example, 10 dp at density 3.0 gives a
        // 30 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;

        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result keeps the source bitmap's size.
        return roundBitmap(pool, source);
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so transformations with different radii make
        // different cache entries; the radius is rounded to whole pixels for the key.
        return getClass().getName() + Math.round(radius);
    }
}
