/*
 * Builds a share image by stacking text under a bitmap on a white background. The bitmap is on
 * top, then the joke text, then the from text, then a right-aligned signature line. The heights of
 * the text layouts set the height of the output.
 */
package com.w.schulte.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.w.schulte.R;

public class ShareImageUtil {

    /**
     * 建议 bitmap 使用 ARGB_8888 类型。
     * <br/>canvas.drawColor(Color.WHITE) 适合 bitmap 无透明色。
     */
    public static Bitmap createShareImage(Context context, Bitmap bitmap, String joke, String from) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        final int bitmapHeight = bitmap.getHeight();
        final int bitmapWidth = bitmap.getWidth();

        Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(30);
        textPaint.setAntiAlias(true);

        TextPaint signPaint = new TextPaint(paint);
        signPaint.setTextSize(20);
        signPaint.setAntiAlias(true);
        signPaint.setColor(context.getResources().getColor(R.color.gray));

        StaticLayout signLayout = new StaticLayout("by Example Studio", signPaint, bitmapWidth, Layout.Alignment
                .ALIGN_OPPOSITE, 1.0F, 1.0F, true);
        // Half the signature height is used as the margin. If the signature is 28 px tall,
        // spaceWidth is 14 and the text wraps within bitmapWidth minus 28.
        int spaceWidth = signLayout.getHeight() / 2;
        int textWidth = bitmapWidth - spaceWidth * 2;

        StaticLayout jokeLayout = new StaticLayout(joke, textPaint, textWidth, Layout.Alignment
                .ALIGN_NORMAL, 1.0F, 1.0F, true);

        StaticLayout fromLayout = new StaticLayout(from, textPaint, textWidth, Layout.Alignment
                .ALIGN_NORMAL, 1.0F, 1.0F, true);

        // Reserves room for three margins; the drawing steps below use two, above the joke and
        // between joke and from, so one margin of white is left at the bottom.
        int resultHeight = bitmapHeight + jokeLayout.getHeight() + signLayout.getHeight() + fromLayout.getHeight() + spaceWidth
                * 3;
        Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, resultHeight, bitmapConfig);
        Canvas cas = new Canvas(resultBitmap);

        cas.drawColor(Color.WHITE);
        cas.drawBitmap(bitmap, 0, 0, paint);

        cas.translate(spaceWidth, bitmapHeight + spaceWidth);
        jokeLayout.draw(cas);

        cas.translate(0, jokeLayout.getHeight() + spaceWidth);
        fromLayout.draw(cas);

        // Moves back two margins, which leaves x at minus one margin. The signature layout is
        // bitmapWidth wide and right-aligned, so its text ends one margin before the right edge.
        cas.translate(-spaceWidth * 2, fromLayout.getHeight());
        signLayout.draw(cas);

        return resultBitmap;
    }

}
