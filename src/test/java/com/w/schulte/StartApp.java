package com.w.schulte;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.w.schulte.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a launcher does, with Robolectric as the device: MainActivity opens, the
 * splash closes, the home screen is laid out against the stand-in content server; its texts and
 * dialogs are printed and a screenshot is saved to
 * target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> {
            TextView todo = activity.findViewById(R.id.tv_todo);
            ImageView picture = activity.findViewById(R.id.img_bing);
            return todo != null && todo.getText().length() > 0 && picture.getDrawable() != null;
        });
        // The extra idle gives dialogs that open after the content arrives time to show before the
        // list below is read.
        Host.idle(1000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog without an android.R.id.message view still prints a line, with empty text.
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message == null ? "" : message.getText()));
        }
        View root = activity.getWindow().getDecorView();
        for (TextView text : Host.views(root, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                // Newlines are flattened so that each text view gives exactly one output line.
                System.out.println(text.getText().toString().replace('\n', ' '));
            }
        }
        // EXACTLY specs force the decor view to 1080x1920 whatever the emulated display is, so the
        // layout and the bitmap below have the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist, or FileOutputStream throws.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
