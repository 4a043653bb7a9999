/*
 * Shows the poems the user has collected, with an extra view at the top that holds a poem fetched
 * from the network, and opens a game screen for any poem tapped. Each refresh fetches one poem and
 * fills the top view through showPoem. It then resubscribes to a sqlbrite query on the poetry_item
 * table, and each emission of that query rebuilds collectedPoems and replaces the adapter's data.
 * Adding and deleting go through the same BriteDatabase, so each change makes the live query emit
 * again and the list redraws without an explicit reload. Both game launches pass along the touch
 * position captured in dispatchTouchEvent.
 */
package com.w.schulte.ui.schulte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.LinearDividerDecoration;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.PoetryItem;
import com.w.schulte.util.NetworkClient;
import com.w.schulte.util.ToastUtil;
import com.app.utils.DimenUtils;
import com.w.utils.bean.DataResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoetryListActivity extends BaseActivity2{
    /**
     * Hosts the list and drives refresh; it only receives the adapter at the end of setupList.
     */
    private SolviTec refreshLayout;
    private BaseLoadMoreAdapter<String> adapter;

    public static void start(Activity activity){
        Intent intent = new Intent(activity,PoetryListActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Taken from the application in setupList and shared by the insert, the delete and the live
     * query.
     */
    BriteDatabase database;
    /**
     * Subscription to the live poetry_item query; it is replaced on each refresh and disposed in
     * onDestroy, so at most one query keeps feeding setData.
     */
    Disposable disposable;
    /**
     * Texts of the stored poems, rebuilt on every query emission; showPoem checks it to refuse
     * duplicates. It is null until the first emission arrives.
     */
    ArrayList<String>collectedPoems;
    /**
     * Last touch position within the window, recorded before any child view sees the event.
     */
    float touchX2,touchY2;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX2 =  ev.getX();
        touchY2 = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isMusicEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry);
        initViews();
        setupList();
    }


    private void initViews(){
        refreshLayout = (SolviTec) findViewById(R.id.rf_layout);
        setupToolbar(R.string.poetry);
    }

    /**
     * Fills the top view with a fetched poem and wires its two actions. For display the dash
     * separator moves to its own line, e.g. "A——B" becomes "\nA\n——B"; a tap removes the separator
     * instead and starts the game with "AB".
     */
    final void showPoem(View view,final String content){
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
        tv_add.setVisibility(View.VISIBLE);
        tv_content.setText("\n"+content.replaceAll("——","\n——"));
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty fetched text is never stored.
                if(TextUtils.isEmpty(content)){
                    return;
                }
                // Exact-text match against the stored poems, so the same poem is not inserted
                // twice from this button.
                if (collectedPoems.contains(content)){
                    ToastUtil.show(getString(R.string.collected));
                    return;
                }
                // The success toast appears before the row is written.
                ToastUtil.show(R.string.collections_success);
                // The single emitted value only triggers the consumer; the insert runs in the
                // consumer on the main thread, as set by observeOn, and the live query then emits
                // so the poem shows up in the list.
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
                                // The date column holds the current epoch milliseconds as a
                                // string.
                                database.insert("poetry_item",
                                                new PoetryItem.Builder().setPoetry(content).setDate(String.valueOf(System.currentTimeMillis())).toValues());

                            }
                        });

            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameLayoutActivity.start(PoetryListActivity.this, content.replaceAll("——",""), (int) touchX2, (int) touchY2);
            }
        });
    }

    private void setupList(){
        database = SApplication.getInstance().getDatabase();
        DimenUtils.initScreen(this);

        // Posting the refresh, even with a 1 ms delay, defers it until onCreate has returned, by
        // which point setAdapter below has attached the adapter.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 1);


        refreshLayout.setDividerItemDecoration(new LinearDividerDecoration(this, LinearLayoutManager.VERTICAL, 1));
        refreshLayout.setPageSize(1);
        refreshLayout.setEnabledUP(false);
        refreshLayout.setEnabledDown(true);
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);

        // Inflated once and handed to the adapter; onRefresh writes each fetched poem into this
        // same instance through showPoem.
        final View view = View.inflate(this,R.layout.layout_poetry_item,null);
        adapter = new BaseLoadMoreAdapter<String>(this,R.layout.layout_text,view){

            @Override
            public void convert(final ViewHolderHelper helper, String item, int position) {
                final String content = item;
                TextView textView = helper.findTextView(R.id.tv_content);
                textView.setTextIsSelectable(false);
                // Stored poems get the same display transform as showPoem, with the attribution on
                // its own line.
                textView.setText("\n"+content.replaceAll("——","\n——"));
                textView.setGravity(Gravity.START);
                helper.getItemView().setBackgroundResource(R.drawable.btn_bg_selector);
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameLayoutActivity.start(PoetryListActivity.this, content.replaceAll("——",""), (int) touchX2, (int) touchY2);
                    }
                });

                // Clicks on the text are forwarded to the row, so both start the game with the
                // same arguments.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.getItemView().performClick();
                    }
                });
                // A long press on either the row or its text asks for confirmation before deleting
                // this poem.
                helper.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDelete(content);
                        return true;
                    }
                });

                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDelete(content);
                        return true;
                    }
                });
            }

            // Deletes by exact text after the user confirms. Every row whose poetry column equals
            // the poem is removed, duplicates included, and the live query then emits so the entry
            // leaves the list.
            private void confirmDelete(final String poem){
                AlertDialog.Builder builder = new AlertDialog.Builder(PoetryListActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(R.string.confirm_delete);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

                                        database.delete("poetry_item",
                                                "poetry=?",poem);

                                    }
                                });

                    }
                });
                // Cancel has no action beyond closing the dialog.
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

            @Override
            public void onRefresh() {
                // Fetches one poem, then restarts the live query whether or not the response
                // reports success, so the collected list still loads.
                NetworkClient.getInstance().requestData("http://yijuzhan.com/api/word.php?m=json",String.class, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(final DataResponse response) {
                        if (response.isSuccess()){
                            String poem = (String) response.getData();
                            try {
                                // Expects an object with content and source, e.g. content "X" and
                                // source "Y" give "X——Y". If parsing fails, poem keeps the raw
                                // response text and that text is shown.
                                JSONObject jsonObject = new JSONObject(poem);
                                poem = jsonObject.get("content").toString().concat("——").concat(jsonObject.get("source").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showPoem(view,poem);
                        }

                        // Disposing the previous subscription first keeps only one live query;
                        // otherwise each refresh would add another subscriber calling setData on
                        // every table change.
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        disposable =database.createQuery("poetry_item", PoetryItem.listQuery)
                                .mapToList(PoetryItem.cursorMapper)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<PoetryItem>>() {
                                    @Override
                                    public void accept(final List<PoetryItem> items) {
                                        // A fresh list goes to the adapter, so clearing
                                        // collectedPoems on the next emission does not change what
                                        // the adapter holds.
                                        final ArrayList<String> data = new ArrayList<String>();
                                        // Created on the first emission, then reused and refilled
                                        // on later ones.
                                        if (collectedPoems == null){
                                            collectedPoems = new ArrayList<>();
                                        } else {
                                            collectedPoems.clear();
                                        }
                                        if (items!=null){
                                            for(PoetryItem item : items){
                                                collectedPoems.add(item.getPoetry());
                                            }
                                        }
                                        data.addAll(collectedPoems);
                                        // With nothing collected, the list gets a single hint row
                                        // instead of staying empty; tapping it starts a game with
                                        // the hint text like any poem.
                                        if (collectedPoems.isEmpty()){
                                            data.add(getString(R.string.see_favorite_collections));
                                        }
                                        setData(data);
                                    }
                                });




                    }
                },PoetryListActivity.this);
            }

            @Override
            public void onLoadMore(int page) {
                NetworkClient.getInstance().requestData("http://yijuzhan.com/api/word.php?m=json",String.class, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(DataResponse response) {


                        ArrayList<String> hotwords = new ArrayList<String>();
                        appendData(hotwords);
                    }
                },PoetryListActivity.this);
            }
        };
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable!=null){
            disposable.dispose();
        }
    }
}
