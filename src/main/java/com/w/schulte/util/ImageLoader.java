/*
 * Wraps Glide calls that load images into ImageViews, and downloads an image's bytes to external
 * storage. The Glide calls sit inside try blocks that print and swallow exceptions, so callers see
 * no failure. downloadImage fetches the URL as encoded bytes and passes them to saveImage.
 * saveImage writes them under Mind/pic on external storage, then either calls the SaveCallback
 * with the file path or shows a toast.
 */
package com.w.schulte.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.w.schulte.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载工具
 */
public class ImageLoader {
    /**
     * Without a callback, saveImage reports success with a toast. The save runs later in
     * onResourceReady, after this method has returned.
     */
    public static void downloadImage(final Activity activity, final String fileName, String url) {
        try {
            Glide
                    .with(activity)
                    .load(url)   //load from network
                    .asBitmap()
                    .toBytes()
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                            try {
                                saveImage(activity, fileName, resource, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void downloadImage(final Activity activity, final String fileName, String url, final SaveCallback callback) {
        try {
            Glide
                    .with(activity)
                    .load(url)   //load from network
                    .asBitmap()
                    .toBytes()
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                            try {
                                saveImage(activity, fileName, resource, callback);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveImage(final Activity activity, final String fileName, byte[] resource, final SaveCallback callback) {
        //保存文件
        try {
            // The storage check only stops the save when there is no callback. With a callback,
            // the write is still tried when storage is not mounted, and any IOException then goes
            // to the catch below.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && null == callback) {
                ToastUtil.show(R.string.sd_card_does_not_exist_or_cannot_read_and_write);
                return;
            }

            // Files go into the Mind/pic folder under the external storage root. mkdirs creates
            // any missing parent folders; if it fails, opening the stream throws an IOException
            // that the catch below handles.
            String path = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Mind/pic";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // fileName is appended as given, and FileOutputStream truncates any existing file with
            // that name, so it is overwritten.
            String filestring = path + "/" + fileName;

            // try-with-resources closes the stream even when write throws.
            try (FileOutputStream outputStream = new FileOutputStream(filestring)) {
                outputStream.write(resource);
            }

            if (null != callback) {
                callback.onSaved(filestring);
            } else {
                // The toast shows the folder path, not the full file path.
                Toast.makeText(activity, activity.getString(R.string.has_been_successfully_saved_to_the_picture) + path, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions go up to the caller, and when the
            // caller is downloadImage they are printed there.
            e.printStackTrace();
            ToastUtil.show(R.string.please_open_the_file_storage);
        }
    }

    public static void loadImage(Context context, String url, ImageView target) {
        try {
            Glide
                    .with(context)
                    .load(url)
                    .into(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadImageWithOptions(Context context, String url, ImageView target, RequestListener listener) {
        try {
            Glide
                    .with(context)
                    .load(url)
                    .listener(listener)
                    .into(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * crossFade(500) fades into the loaded image over 500 milliseconds.
     */
    public static void loadImageWithFade(Context context, String url, ImageView target) {
        try {
            Glide
                    .with(context)
                    .load(url)
                    .crossFade(500)
                    .into(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadRoundedImage(Context context, String url, int loadingResource, int errorResource, ImageView target, int roundedMode) {
        // A roundedMode of 0, or any value other than 1, loads nothing. Mode 1 loads with a
        // placeholder, an error image and corners rounded to a 10 dp radius.
        if (0 == roundedMode) {
            return;
        }
        if (1 == roundedMode) {
            try {
                Glide
                        .with(context)
                        .load(url)
                        .error(errorResource)
                        .placeholder(loadingResource)
                        .transform(new RoundedTransformation(context, 10))
                        .into(target);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void loadImageWithPlaceholder(Context context, String url, int placeHolderResource, int errorResource, ImageView target) {
        try {
            Glide
                    .with(context)
                    .load(url)
                    .error(errorResource)
                    .placeholder(placeHolderResource)
                    .into(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface SaveCallback {
        void onSaved(String file);
    }
}
