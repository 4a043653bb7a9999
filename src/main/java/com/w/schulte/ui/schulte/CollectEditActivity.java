package com.w.schulte.ui.schulte;

import a.a.c_2;
import a.a.d.d_2;
import a.a.e_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.b.a.a_2;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.base.ToolbarActivity;
import com.w.schulte.database.model.CustomItem;
import com.w.schulte.util.ToastUtil;

public class CollectEditActivity extends ToolbarActivity {
    private EditText contentEdit;
    private a_2 database;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollectEditActivity.class));
    }

    private void initViews() {
        setToolbarTitle("新增自定义文字");
        contentEdit = (EditText) findViewById(R.id.edit_content);
    }

    private void initData() {
        database = SApplication.getInstance().getDataQuery();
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
            if (content.length() < 9 || content.length() > 81) {
                ToastUtil.show("字数限制在9-81之间~");
                return true;
            } else {
                c_2.a(new e_2<Integer>() {
                    @Override
                    public void a(a.a.d_2<Integer> emitter) {
                        emitter.a(1);
                        emitter.d_();
                    }
                })
                        .b(a.a.h.a_2.a())
                        .a(a.a.a.b.a_2.a())
                        .b(new d_2<Integer>() {
                            @Override
                            public void a(Integer integer) {
                                database.a("custom_item", new CustomItem.CustomItemBuilder()
                                        .setPoetry(content)
                                        .setDate(String.valueOf(System.currentTimeMillis()))
                                        .toContentValues());
                            }
                        });
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
