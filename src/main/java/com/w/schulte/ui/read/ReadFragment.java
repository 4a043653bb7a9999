/*
 * Shows a daily article as a pull-to-refresh list of HTML text blocks, and lets the host activity
 * share it, restyle it and follow its scrolling. onCreateView inflates the layout and calls
 * setupList, which restores the saved text size and background colour. It then waits for the first
 * global layout of the activity's content view before building the adapter, because the status bar
 * height is needed for the refresh indicator offset and the top spacer. Refresh fetches today's
 * article and replaces the list; load-more records a reading statistic for the article at the tail
 * and appends a random one. Each article is stored as five consecutive strings, and the statistics
 * step relies on that layout to find its title and body.
 */
package com.w.schulte.ui.read;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.bean.MeiriDetail;
import com.w.schulte.bean.ReadShareData;
import com.w.schulte.database.model.Statistics;
import com.w.schulte.ui.common.AnimatorActivity;
import com.w.schulte.util.NetworkClient;
import com.app.utils.DimenUtils;
import com.app.utils.Preferences;
import com.w.utils.bean.DataResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 阅读
 */
public class ReadFragment extends Fragment implements ReadActivity.ShareDataProvider {
    /**
     * The pull-to-refresh list container; it is assigned in onCreateView before setupList uses it.
     */
    SolviTec refreshLayout;
    /**
     * Built inside the first global layout callback, so it stays null until then; setTextSize
     * checks for that.
     */
    BaseLoadMoreAdapter<String> adapter;

    private String param;
    private View rootView;

    /**
     * Filled only by a successful refresh of today's article; random articles appended by
     * load-more never change it, so sharing always refers to today's article.
     */
    ReadShareData shareData = null;
    /**
     * Text size in dip applied to every row on bind; changing it and notifying the adapter
     * restyles all rows.
     */
    int textSize = 0;

    /**
     * The argument goes into the fragment's arguments bundle so it survives recreation; onCreate
     * reads it back into param.
     */
    public static ReadFragment newInstance(String param1) {
        ReadFragment fragment = new ReadFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host, so the fragment must be attached to a ReadActivity or a ClassCastException
     * is thrown.
     */
    final ReadActivity getReadActivity(){
        return ((ReadActivity) getActivity());
    }

    private void setupList() {
        // Defaults to 16 dip when no size has been saved.
        textSize = Preferences.getInstance().getInt("read_text_size", 16);
        refreshLayout.setBackgroundColor(Preferences.getInstance().getInt("read_text_color", getResources().getColor(R.color.gray_btn)));
        final BriteDatabase database = SApplication.getInstance().getDatabase();
        // Layout-dependent values such as the status bar height are read only once layout has
        // happened, so adapter construction waits for this callback.
        getReadActivity().getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //设置RefreshLayoutView的自定义属性
                final int statusBarHeight = getReadActivity().getStatusBarHeight();
                refreshLayout.setProgressViewOffset(false, statusBarHeight, statusBarHeight + DimenUtils.dp(50));
                // Posting defers the first refresh until after this callback returns and the
                // adapter below has been set on the list.
                getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 1L);
                // Removed on its first run, so the adapter is built and the refresh started only
                // once, not on every later layout pass.
                getReadActivity().getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Spacer as tall as the status bar, so the first row is not drawn under it.
                View view = new View(getActivity());
                view.setMinimumHeight(statusBarHeight);
                //设置Adapter
                adapter = new BaseLoadMoreAdapter<String>(getActivity(), com.w.schulte.R.layout.layout_text, view/** 添加一个view,是登台main下拉刷新的不占用顶部位置，和加入head有区别*/) {
                    @Override
                    public void convert(ViewHolderHelper helper, String item, int position) {
                        // Each string is rendered as HTML, so the <big> title tag and the <p>
                        // paragraphs of the article body take effect.
                        final TextView content = helper.findTextView(R.id.tv_content);
                        content.setText(Html.fromHtml(item));
                        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    }

                    @Override
                    public void onRefresh() {
                        // Replaces the whole list with today's article; on a failed response, a
                        // missing payload or a detached fragment, setData still receives an empty
                        // list.
                        NetworkClient.getInstance().requestData("https://interface.meiriyiwen.com/article/today?dev=1",
                                MeiriDetail.class,
                                new NetworkClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(DataResponse response) {
                                        ArrayList<String> result = new ArrayList<>();
                                        // isAdded guards the getString call below, which needs an
                                        // attached fragment.
                                        if (response.isSuccess() && isAdded()) {
                                            MeiriDetail.DataEntity data = ((MeiriDetail) response.getData()).getData();
                                            if (data != null) {
                                                result.add("<big>" + data.getTitle() + "</big>");
                                                result.add(data.getAuthor() + "\n\n");
                                                result.add("");
                                                result.add(data.getContent().replace("<p>", "<p>　　"));
                                                result.add(getString(R.string.continue_to_random_article) + "\n\n");

                                                shareData = new ReadShareData();
                                                shareData.setActTitle(data.getTitle());
                                                shareData.setTitle(data.getTitle());
                                                shareData.setMsg(data.getTitle() + "\n" + data.getAuthor() + "\n" + data.getContent().replace("<p>", "\n\n　　").replace("</p>", ""));
                                            }
                                        }
                                        setData(result);
                                    }
                                },
                                ReadFragment.this,
                                3600);
                    }

                    @Override
                    public void onLoadMore(int page) {
                        // The single emitted value only triggers the consumer; because of
                        // observeOn, the consumer, and with it the insert, runs on the main
                        // thread.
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
                                        try {
                                            // Nothing is recorded before the first article has
                                            // loaded.
                                            if (getItems() == null || getItems().isEmpty()) {
                                                return;
                                            }
                                            // With the five-entry layout, size-2 is the body and
                                            // size-5 the title of the last article; for a list of
                                            // 10 entries these are indexes 8 and 5. The count
                                            // stored is the body's character length, HTML tags
                                            // included.
                                            String realContent = getItems().get(getItems().size() - 2);
                                            String title = getItems().get(getItems().size() - 5).replace("<big>", "").replace("</big>", "");
                                            database.insert("statistics", new Statistics.Builder()
                                                    .setCount(realContent.length())
                                                    .setTag(title)
                                                    .setType("meiri")
                                                    .toValues());
                                        } catch (Exception e) {
                                            // Any exception, such as a list shorter than five
                                            // entries or a failing insert, is printed and
                                            // otherwise ignored, so the random article below is
                                            // still requested.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // Appends a random article in the same five-entry layout, or an empty list
                        // on failure; unlike refresh, it leaves shareData untouched.
                        NetworkClient.getInstance().requestData("https://interface.meiriyiwen.com/article/random?dev=1",
                                MeiriDetail.class,
                                new NetworkClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(DataResponse response) {
                                        ArrayList<String> result = new ArrayList<>();
                                        if (response.isSuccess()) {
                                            MeiriDetail.DataEntity data = ((MeiriDetail) response.getData()).getData();
                                            if (data != null) {
                                                result.add("<big>" + data.getTitle() + "</big>");
                                                result.add(data.getAuthor() + "\n\n");
                                                result.add("");
                                                result.add(data.getContent().replace("<p>", "<p>　　"));
                                                result.add(getString(R.string.continue_to_random_article) + "\n\n");
                                            }
                                        }
                                        appendData(result);
                                    }
                                },
                                ReadFragment.this);
                    }
                };
                //SolviTec 设置adapter
                refreshLayout.setAdapter(adapter);

            }
        });
        //设置RefreshLayoutView的属性
        refreshLayout.setPageSize(5);
        refreshLayout.setEnabledUP(true);
        refreshLayout.setEnabledDown(true);
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);
        // Every scroll is forwarded to the host activity.
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                getReadActivity().onListScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public ReadShareData getShareData() {
        return shareData;
    }

    /**
     * Black is treated as a theme switch rather than a background colour: theme 1 is saved and
     * applied and AnimatorActivity is started. Any other colour is saved and painted as the list
     * background, and nothing happens before the view exists.
     */
    public void onColorSelected(int color) {
        if (refreshLayout != null) {
            if (color == getResources().getColor(com.w.schulte.R.color.black)) {
                Preferences.getInstance().putInt("theme", 1);
                AnimatorActivity.start(getActivity());
                SApplication.getInstance().getThemeProvider().setTheme(1);
            } else {
                Preferences.getInstance().putInt("read_text_color", color);
                refreshLayout.setBackgroundColor(color);
            }
        }

    }

    /**
     * The size is kept in the field even before the adapter exists, but it is persisted only once
     * the adapter exists; notifying the adapter rebinds the rows so convert applies the new size.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        if (adapter != null) {
            Preferences.getInstance().putInt("read_text_size", size);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leader_board, container, false);
        refreshLayout = (SolviTec) rootView.findViewById(R.id.rf_layout);
        // setupList needs refreshLayout, so it runs after the lookup.
        setupList();
        return rootView;
    }
}
