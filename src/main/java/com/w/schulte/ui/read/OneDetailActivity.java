/*
 * Shows one picture entry passed in the launching intent: its image, author and text, with the
 * text area tinted from the image's palette. A long press on the image offers to download it. A
 * tap opens a preview dialog whose save button, like the share menu item, calls saveImage, which
 * builds a share image and writes it under the external Mind/share directory. On first view,
 * initData inserts a statistics row of type "one" keyed by the title when no such row exists.
 * onCreate must bind the views before initData, because initData fills them.
 */
package com.w.schulte.ui.read;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.bean.OnePictureDetail;
import com.w.schulte.database.model.Statistics;
import com.w.schulte.util.ImageLoader;
import com.w.schulte.util.ShareImageUtil;
import com.w.schulte.util.ToastUtil;
import com.app.utils.AppUtils;
import com.app.utils.DimenUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class OneDetailActivity extends BaseActivity2 implements  View.OnClickListener{

    private ImageView imageView;
    private TextView titleView,contentView;
    private FrameLayout contentFrame;
    private LinearLayout textContainer;

    /**
     * Read from the intent's "data" extra in initData. The dialogs, saveImage and the statistics
     * key all read it, so initData must run before any of them.
     */
    private OnePictureDetail.DataEntity detailData;

    /**
     * App-wide database from SApplication, used here only for the statistics query and insert.
     */
    private BriteDatabase database;

    /**
     * On Lollipop and later, the image and title views are passed as shared elements named "image"
     * and "text"; older versions start the activity without a transition.
     */
    public static void startWithTransition(Activity context, OnePictureDetail.DataEntity entity, ImageView imageView, TextView titleView) {

        Intent intent = new Intent(context, OneDetailActivity.class);
        intent.putExtra("data",entity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context,
                    Pair.create((View) imageView, "image"),
                    Pair.create((View) titleView, "text")).toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. When storage permission is missing, OK
     * requests write and read permissions with request code 999, shows a toast and returns, so the
     * user has to long-press again after granting. Otherwise the raw image is downloaded under the
     * author's name plus ".jpg". Cancel only closes the dialog.
     */
    private void showSaveDialog(final OnePictureDetail.DataEntity detail){
        AlertDialog.Builder builder = new AlertDialog.Builder(OneDetailActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.save_picture));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (ContextCompat.checkSelfPermission(OneDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(OneDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},999);
                    ToastUtil.show(R.string.please_open_the_file_storage);
                    return;
                }

                ImageLoader.downloadImage(OneDetailActivity.this,detail.getHp_author()+".jpg",detail.getHp_img_url());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    @Override
    protected boolean isMusicEnabled() {
        return true;
    }

    private void saveImage(boolean share){
        // Like the save dialog, it asks for storage first; the user then saves or shares again.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},999);
            ToastUtil.show(R.string.please_open_the_file_storage);
            return;
        }
        // Without detailData nothing happens. The progress dialog stays up until onSaved finishes,
        // and it is dismissed after an IOException as well.
        if (detailData != null){
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.show();

            ImageLoader.downloadImage(OneDetailActivity.this,detailData.getHp_author()+".jpg",detailData.getHp_img_url(), new ImageLoader.SaveCallback() {
                @Override
                public void onSaved(String path) {

                    try {
                        // The target is <external storage>/Mind/share/<title>.jpg; for example, a
                        // title of "Spring" gives .../Mind/share/Spring.jpg.
                        String dirPath = Environment.getExternalStorageDirectory().getCanonicalPath()+ "/Mind/share";

                        File file = new File(dirPath+"/"+detailData.getHp_title()+".jpg");
                        // Canonical paths resolve "..", so a title such as "../x" resolves outside
                        // the share directory and is rejected with an IOException, which the catch
                        // turns into the storage toast. The trailing separator keeps a sibling
                        // such as "share2" from passing the prefix test.
                        String shareDirPath = new File(dirPath).getCanonicalPath() + File.separator;
                        if (!file.getCanonicalPath().startsWith(shareDirPath)) {
                            throw new IOException("Invalid file name: " + file.getPath());
                        }
                        // Parent directories and an empty file are created only when the file is
                        // missing. An existing file is overwritten by the stream opened next.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(file);
                        // The downloaded file is decoded, then ShareImageUtil.createShareImage
                        // composes it with the author and content. The returned bitmap is what
                        // gets written as a JPEG at quality 100.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        bitmap = ShareImageUtil.createShareImage(OneDetailActivity.this,bitmap,detailData.getHp_author(),detailData.getHp_content());

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        fos.flush();
                        fos.close();
                        // Sharing passes the author as both of the first two text arguments, plus
                        // the content followed by the down_url string and the saved file's path.
                        // Saving only shows a toast with that path.
                        if (share){
                            AppUtils.shareContent(OneDetailActivity.this,detailData.getHp_author(),detailData.getHp_author(),detailData.getHp_content()+"\n\n"+getString(R.string.down_url),file.getPath());
                        }else{
                            Toast.makeText(OneDetailActivity.this, getString(R.string.has_been_successfully_saved_to_the_picture)+file.getPath(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.please_open_the_file_storage);
                    }

                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * initScreen runs first so that screen sizes are available later; showShareDialog reads the
     * screen height.
     */
    private void initData() {

        DimenUtils.initScreen(this);

        Intent intent = getIntent();
        detailData = (OnePictureDetail.DataEntity) intent.getSerializableExtra("data");

        setupToolbar(detailData.getHp_title());

        // Glide delivers a Bitmap, which is shown and then analysed asynchronously by Palette. The
        // text container always gets black33. The content frame takes the light muted swatch,
        // falls back to the dark muted one, and keeps its layout background if neither exists.
        Glide.with(this)
                .load(detailData.getHp_img_url())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        imageView.setImageBitmap(bitmap);
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                                Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
                                textContainer.setBackgroundColor(getResources().getColor(R.color.black33));
                                if (lightMutedSwatch != null) {
                                    contentFrame.setBackgroundColor(lightMutedSwatch.getRgb());
                                } else if (darkMutedSwatch != null) {
                                    contentFrame.setBackgroundColor(darkMutedSwatch.getRgb());
                                }
                            }
                        });
                    }
                });

        titleView.setText(detailData.getHp_author());
        contentView.setText(detailData.getHp_content());

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(detailData);
                // Consumed, so the release does not also open the share dialog.
                return true;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        database = SApplication.getInstance().getDatabase();
        // record a first view of this picture in the statistics table
        try {
            // The sqlbrite query re-emits whenever the statistics table changes, so the
            // subscription is disposed right after the insert to end further emissions.
            final CompositeDisposable subscription = new CompositeDisposable();
            subscription.add(database.createQuery("statistics", Statistics.byTypeTagQuery,"one",detailData.getHp_title()).mapToList(Statistics.cursorMapper).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Statistics>>(){

                @Override
                public void accept(List<Statistics> statisticsList) {
                    if (statisticsList == null || statisticsList.isEmpty()) {
                        // The inner observable emits a single value, and the insert runs in its
                        // consumer on the main thread.
                        Observable
                                .create(new ObservableOnSubscribe<Integer>(){

                                    @Override
                                    public void subscribe(ObservableEmitter<Integer> emitter) {
                                        emitter.onNext(1);
                                        emitter.onComplete();
                                    }

                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer i) {

                                try {
                                    // The row uses count 1, tag set to the title and type "one",
                                    // the same arguments the query matches, so a later open of the
                                    // same title finds the row and skips the insert.
                                    database.insert("statistics", new Statistics.Builder().setCount(1L).setTag(detailData.getHp_title()).setType("one").toValues());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                subscription.dispose();
                            }

                        });
                    }

                }
            }));
        } catch (Exception e) {
            // An exception while building the query is only printed, and the screen stays usable.
            e.printStackTrace();
        }
    }

    /**
     * Inflates a second copy of activity_one_detail as the dialog body. Its toolbar is hidden, its
     * background is white and its text is dark, showing the author and the "time" label followed
     * by the make time. The image starts at a fifth of the screen height until it loads. Save
     * calls saveImage(false).
     */
    private void showShareDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(OneDetailActivity.this);

        View view = LayoutInflater.from(OneDetailActivity.this).inflate(R.layout.activity_one_detail,null);

        view.setBackgroundColor(ActivityCompat.getColor(OneDetailActivity.this,R.color.white));
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);

        titleView.setTextColor(ActivityCompat.getColor(OneDetailActivity.this,R.color.black88));
        contentView.setTextColor(ActivityCompat.getColor(OneDetailActivity.this,R.color.black88));

        imageView.setMinimumHeight(DimenUtils.getScreenHeight()/5);
        imageView.setBackgroundColor(getResources().getColor(R.color.black));

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        titleView.setText(detailData.getHp_author());
        contentView.setText(getString(R.string.time)+" "+detailData.getHp_makettime());
        builder.setView(view);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveImage(false);
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = builder.show();

        ImageLoader.loadImageWithOptions(OneDetailActivity.this, detailData.getHp_img_url(), imageView, new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource != null){
                    // The width available is the screen width minus twice the dialog decor view's
                    // right padding. The minimum height keeps the drawable's aspect ratio.
                    // Example: screen 1080 and padding 40 give dw 1000; a 500×300 drawable then
                    // gives 1000/500*300 = 600.
                    int padding = dialog.getWindow().getDecorView().getPaddingRight();
                    // Refreshes the screen sizes before getScreenWidth is read.
                    DimenUtils.initScreen(OneDetailActivity.this);
                    float dw = DimenUtils.getScreenWidth()-padding*2;
                    imageView.setMinimumHeight((int) (dw/resource.getMinimumWidth()*resource.getMinimumHeight()));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Returning false lets Glide set the drawable into the view itself; the same holds
                // for a failure in onException.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });

    }

    /**
     * Looks up the views in activity_one_detail; onCreate calls this before initData, which writes
     * to these fields.
     */
    private void bindViews(){
        imageView = (ImageView) findViewById(R.id.iv_img);
        titleView = (TextView) findViewById(R.id.tv_title);

        contentView = (TextView) findViewById(R.id.tv_content);

        contentFrame = (FrameLayout) findViewById(R.id.fl_contentl);

        textContainer = (LinearLayout) findViewById(R.id.ll_text_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_detail);
        bindViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The share item saves and then shares; all items still reach the superclass handler.
        if (item.getItemId() == R.id.menu_share){
            saveImage(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }
}
