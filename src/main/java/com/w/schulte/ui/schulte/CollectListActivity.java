/*
 * Lists the user's custom texts from the custom_item table and starts a training game with the
 * tapped text. A live database query feeds the adapter, so inserts from the edit screen and
 * deletions from the long-press dialog appear without a manual reload. Every touch is recorded
 * before any view handles it, so the click handler can pass the position of the last touch to the
 * game screen. The menu's single item opens the edit screen, and the query subscription is
 * disposed on destroy.
 */
package com.w.schulte.ui.schulte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.LinearDividerDecoration;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.base.ToolbarActivity;
import com.w.schulte.database.model.CustomItem;
import com.app.utils.DimenUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CollectListActivity extends ToolbarActivity {
    private SolviTec refreshLayout;
    BriteDatabase database;
    /**
     * The live query subscription; it is replaced on each refresh and disposed in onDestroy, so
     * only one query emits at a time.
     */
    Disposable subscription;
    /**
     * Reused across emissions: it is cleared and refilled from each new result.
     */
    ArrayList<String> savedItems;
    private BaseLoadMoreAdapter<String> adapter;
    /**
     * Coordinates of the most recent touch seen by the activity.
     */
    float touchX, touchY;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollectListActivity.class));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child handles the event, so when a row's click fires these fields hold
        // the position of that tap.
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        refreshLayout = (SolviTec) findViewById(R.id.rf_layout);
        setToolbarTitle("自定义训练");
    }

    private void initData() {
        database = SApplication.getInstance().getDatabase();
        DimenUtils.setStatusBarPadding(this);
        // Posting lets the first refresh start after initData has set the adapter below.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 1L);
        refreshLayout.setDividerItemDecoration(new LinearDividerDecoration(this, 1, 1));
        // The whole table arrives in one refresh, and onLoadMore is empty.
        refreshLayout.setPageSize(1);
        refreshLayout.setEnabledUP(false);
        refreshLayout.setEnabledDown(true);
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);
        adapter = new BaseLoadMoreAdapter<String>(this, com.w.schulte.R.layout.layout_text) {
            @Override
            public void convert(final ViewHolderHelper helper, final String item, int position) {
                TextView content = helper.findTextView(R.id.tv_content);
                // Selection is off, and the text view's own click and long-press handlers forward
                // to the row, so tapping the text or the row margin acts the same.
                content.setTextIsSelectable(false);
                // Blank lines above and below pad each entry.
                content.setText("\n" + item + "\n");
                content.setGravity(Gravity.START);
                helper.getItemView().setBackgroundResource(R.drawable.btn_bg_selector);
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The game receives the text with every "——" removed and the last touch
                        // position truncated to int; for example, 120.7 becomes 120.
                        GameLayoutActivity.start(CollectListActivity.this, item.replaceAll("——", ""), (int) touchX, (int) touchY);
                    }
                });
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.getItemView().performClick();
                    }
                });
                helper.getItemView().setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(item);
                        return true;
                    }
                });
                content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteDialog(item);
                        return true;
                    }
                });

            }

            // Confirming deletes every row whose custom column equals the text, so duplicates of
            // the same text go together, and the live query then re-emits and updates the list.
            // Cancel only closes the dialog.
            private void showDeleteDialog(final String item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CollectListActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(R.string.confirm_delete);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The emission happens on io, but the consumer that runs the delete is on
                        // the main thread.
                        Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) {
                                emitter.onNext(1);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) {
                                        database.delete("custom_item", "custom=?", item);
                                    }
                                });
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
            public void onRefresh() {
                // Disposing the previous subscription stops the old live query before a new one
                // starts, so repeated refreshes do not stack consumers.
                if (subscription != null) {
                    subscription.dispose();
                }
                // createQuery emits the current rows at once and again after each change made to
                // custom_item through this database, so this consumer runs on every insert or
                // delete.
                subscription = database.createQuery("custom_item", CustomItem.SELECT_ALL)
                        .mapToList(CustomItem.CURSOR_MAPPER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<CustomItem>>() {
                            @Override
                            public void accept(List<CustomItem> list) {
                                // A fresh list goes to setData, so the adapter gets a list
                                // separate from savedItems, which is cleared on the next emission.
                                ArrayList<String> data = new ArrayList<String>();

                                if (savedItems == null) {
                                    savedItems = new ArrayList<>();
                                } else {
                                    savedItems.clear();
                                }
                                // A null result yields an empty list.
                                if (list != null) {
                                    for (CustomItem item : list) {
                                        savedItems.add(item.getPoetry());
                                    }
                                }
                                data.addAll(savedItems);
                                setData(data);
                            }
                        });
            }

            @Override
            public void onLoadMore(int page) {

            }
        };
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);
    }


    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry);
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collect_menu, menu);
        // Reuses the editor's menu and relabels its save item for adding; selecting it opens the
        // edit screen.
        MenuItem item = menu.findItem(R.id.menu_save);
        item.setTitle("新增");
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the live query when the screen is destroyed.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            CollectEditActivity.start(CollectListActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

}
