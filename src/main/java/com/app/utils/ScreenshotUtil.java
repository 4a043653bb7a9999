/*
 * Renders the activity's decor view, which is the whole window as it currently draws, into an
 * ARGB_8888 bitmap and writes it as a PNG to the given path.
 */
package com.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtil {

    /**
     * Draws the activity's window into a PNG at filePath, making its folder when needed.
     */
    public static void saveScreenshot(Activity activity, String filePath) throws IOException {
        View view = activity.getWindow().getDecorView();
        // Each side is clamped to at least 1 because createBitmap throws for a zero width or
        // height, as before the first layout; such a view yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compress throws; PNG is lossless, so the quality of
            // 100 has no effect.
            out.close();
        }
    }
}
