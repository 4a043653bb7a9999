/*
 * A SwipeRefreshLayout holding a vertical RecyclerView and a centred image for the empty and error
 * states. A pull down or autoRefresh resets page to 0 and asks the adapter for that page;
 * scrolling to the bottom asks for the next page, guarded by the loading and hasMore flags. The
 * adapter reports each page back through setItems for the first page or setItemsAnimated for later
 * ones, which stop the refresh animation, clear loading and use the page size to decide whether
 * another page may follow. setAdapter must be called before loading; without an adapter, a refresh
 * only stops the spinner.
 */
package com.solvitec;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvitec.callback.ItemsCallback;

import java.util.List;

/**
 * A list that refreshes when pulled down and loads the next page when scrolled to its end. Its
 * adapter loads the pages; an empty list shows the empty view, a failed one the error view.
 */
public class SolviTec extends SwipeRefreshLayout implements ItemsCallback {

    private final RecyclerView recyclerView;
    private final ImageView stateView;
    private BaseLoadMoreAdapter adapter;
    private int emptyRes;
    private int errorRes;
    private int pageSize = 10;
    /**
     * Index of the last page requested: 0 after a refresh, raised before each load-more request.
     */
    private int page;
    private boolean enabledUp = true;
    /**
     * True from a request until the adapter reports the page, so repeated scroll events at the
     * bottom send only one request at a time.
     */
    private boolean loading;
    /**
     * False until a page arrives, so no load-more request is sent before the first refresh result.
     */
    private boolean hasMore;

    public SolviTec(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        stateView = new ImageView(context);
        stateView.setVisibility(GONE);
        content.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Direction 1 is down: this is false once the list cannot scroll any further down,
                // and it is checked on every scroll event.
                if (!view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(BaseLoadMoreAdapter adapter) {
        this.adapter = adapter;
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the refresh circle and loads the first page.
     */
    public void autoRefresh() {
        setRefreshing(true);
        refresh();
    }

    private void refresh() {
        if (adapter == null) {
            setRefreshing(false);
            return;
        }
        page = 0;
        loading = true;
        adapter.selectPage(page);
    }

    private void loadMore() {
        // Skipped while load-more is disabled, a request is pending, the last page was short, or
        // there are no rows; with page size 10, a first page of 10 rows allows page 1, and a page
        // of 7 stops paging.
        if (adapter == null || !enabledUp || loading || !hasMore || adapter.getCount() == 0) {
            return;
        }
        loading = true;
        // Pre-increment: the number sent is the new value, 1 for the first load-more request.
        adapter.selectPage(++page);
    }

    public void setEnabledUP(boolean enabled) {
        enabledUp = enabled;
    }

    public void setEnabledDown(boolean enabled) {
        // Disabling the SwipeRefreshLayout turns off the pull gesture; autoRefresh still loads,
        // because it calls refresh directly.
        setEnabled(enabled);
    }

    public void setEmptyView(int drawableRes) {
        emptyRes = drawableRes;
    }

    public void setErrorView(int drawableRes) {
        errorRes = drawableRes;
    }

    /**
     * A page with fewer items than this is the last one.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDividerItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void setItems(List items) {
        setRefreshing(false);
        loading = false;
        // A full page suggests more may follow: with page size 10, a page of 10 rows keeps paging
        // on, while 9 rows or null stop it; a last page of exactly 10 rows costs one more request,
        // which comes back short.
        hasMore = items != null && items.size() >= pageSize;
        // Null shows the error image, an empty list the empty image, and anything else hides the
        // view; an image resource that was never set is 0 and also hides it.
        int res = items == null ? errorRes : items.isEmpty() ? emptyRes : 0;
        stateView.setVisibility(res == 0 ? GONE : VISIBLE);
        if (res != 0) {
            stateView.setImageResource(res);
        }
    }

    @Override
    public void setItemsAnimated(List items, boolean animated) {
        setRefreshing(false);
        loading = false;
        // Later pages only update the paging flags; the state view keeps whatever the first page
        // set.
        hasMore = items != null && items.size() >= pageSize;
    }
}
