/*
 * Backs a RecyclerView with an internal list of rows and an optional fixed header at adapter
 * position 0, so positions are shifted by the header count when binding. SolviTec calls selectPage
 * to request pages; subclasses load them and pass the results to setData or appendData. Those
 * methods update the rows, notify the RecyclerView and then report the page to the ItemsCallback,
 * which updates loading state, paging and the empty or error view. The click and removal hooks
 * receive row indexes, not adapter positions.
 */
package com.solvitec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvitec.callback.ItemListView;
import com.solvitec.callback.ItemsCallback;
import com.solvitec.holder.ItemViewHolder;
import com.solvitec.holder.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a SolviTec list: one row layout, an optional header view above the rows, and the
 * hooks onRefresh (pull down) and onLoadMore (pull up) that load the data and hand it to setData
 * and appendData.
 */
public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> implements ItemListView {

    /**
     * Only position 0 can be the header, and only when a header view was given; every other
     * position is a row.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;

    private final Context context;
    private final int layoutRes;
    private final View header;
    /**
     * Owned by the adapter: setData copies into it, while getItems hands out this live list, so
     * callers who change it through that reference must notify the adapter themselves.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * Null until setCallback, which SolviTec.setAdapter calls; without it rows still show, but no
     * paging or state view is updated.
     */
    private ItemsCallback callback;

    public BaseLoadMoreAdapter(Context context, int layoutRes) {
        this(context, layoutRes, null);
    }

    public BaseLoadMoreAdapter(Context context, int layoutRes, View header) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.header = header;
    }

    /**
     * Binds the row of items[position].
     */
    public abstract void convert(ViewHolderHelper helper, T item, int position);

    /**
     * Loads the first page and hands it to setData.
     */
    public void onRefresh() {
    }

    /**
     * Loads the page after the shown ones and hands it to appendData.
     */
    public void onLoadMore(int page) {
    }

    /**
     * Receives the row index with the header excluded; it does nothing unless overridden.
     */
    public void onItemClick(int position) {
    }

    /**
     * Called after removeItem has taken the row out, with the row's former index.
     */
    public void onItemRemoved(int position) {
    }

    /**
     * Replaces the rows; handed its own rows, it shows them again. A null list shows the list's
     * error view, an empty one its empty view.
     */
    public void setData(List<T> data) {
        // Checked by identity because clearing first would empty the list when the list passed in
        // is items itself; in that case the rows are kept and only shown again.
        if (data != items) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }
        notifyDataSetChanged();
        if (callback != null) {
            // The argument itself goes to the callback, not the copy, so null still reaches it as
            // null and SolviTec can tell a failed load from an empty one.
            callback.setItems(data);
        }
    }

    /**
     * Adds a page of rows after the shown ones.
     */
    public void appendData(List<T> data) {
        if (data != null) {
            // A null page adds nothing, but null is still passed on, which SolviTec treats as no
            // further pages.
            items.addAll(data);
        }
        notifyDataSetChanged();
        if (callback != null) {
            // SolviTec's implementation ignores the flag and uses only the page size to decide
            // whether more pages follow.
            callback.setItemsAnimated(data, true);
        }
    }

    /**
     * Removes a shown row; the caller notifies the list, as the todo screens do.
     */
    public void removeItem(int position) {
        // position is a row index; with a header the matching adapter position is one higher,
        // which matters for the caller's notify call. An index outside the list throws
        // IndexOutOfBoundsException.
        items.remove(position);
        onItemRemoved(position);
    }

    @Override
    public void setCallback(ItemsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void clear() {
        // The callback is not told, so SolviTec's state view and paging flags keep their previous
        // values.
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    /**
     * Page 0 refreshes, a later page loads more.
     */
    @Override
    public void selectPage(int pageIndex) {
        // SolviTec's refresh passes 0, and each of its load-more requests passes the next number:
        // 1, 2 and so on.
        if (pageIndex == 0) {
            onRefresh();
        } else {
            onLoadMore(pageIndex);
        }
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and position 3 is row 2; without one, every
        // position is a row.
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Header holders wrap the view given to the constructor instead of inflating a layout.
            return new ItemViewHolder(header);
        }
        // With attachToRoot false, the parent only supplies layout params, and the RecyclerView
        // attaches the row itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            // The header has nothing to bind.
            return;
        }
        // Adapter position minus the header count: with a header, position 1 binds row 0.
        final int index = position - headerCount();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(index);
            }
        });
        convert(holder.getHelper(), items.get(index), index);
    }

    @Override
    public int getItemCount() {
        // One position per row, plus one for the header when there is one.
        return items.size() + headerCount();
    }
}
