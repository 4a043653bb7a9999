/*
 * Adds a custom text. The user types it and taps save, which checks the length, inserts the text
 * into the custom_item table with the current time and closes the screen.
 */
package com.w.schulte.ui.schulte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.base.ToolbarActivity;
import com.w.schulte.database.model.CustomItem;
import com.w.schulte.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CollectEditActivity extends ToolbarActivity {
    private EditText contentEdit;
    private BriteDatabase database;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollectEditActivity.class));
    }

    private void initViews() {
        setToolbarTitle("新增自定义文字");
        contentEdit = (EditText) findViewById(R.id.edit_content);
    }

    private void initData() {
        // The shared application database; the list screen's live query on custom_item picks up
        // inserts made here.
        database = SApplication.getInstance().getDatabase();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_edit);
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collect_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            final String content = contentEdit.getText().toString();
            // Accepts 9 to 81 characters inclusive: a length of 8 gets a toast, while 9 and 81 are
            // saved. Returning true consumes the tap and keeps the screen open for editing.
            if (content.length() < 9 || content.length() > 81) {
                ToastUtil.show("字数限制在9-81之间~");
                return true;
            } else {
                Observable.create(new ObservableOnSubscribe<Integer>() {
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
                            public void accept(Integer integer) {
                                // The text goes into the poetry field and the current millisecond
                                // timestamp, as a string, into the date field; the insert runs in
                                // the consumer on the main thread.
                                database.insert("custom_item", new CustomItem.CustomItemBuilder()
                                        .setPoetry(content)
                                        .setDate(String.valueOf(System.currentTimeMillis()))
                                        .toContentValues());
                            }
                        });
                // finish is called right after subscribing, without waiting for the insert.
                finish();
            }
        }
        // Other items, and the save path after finishing, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
