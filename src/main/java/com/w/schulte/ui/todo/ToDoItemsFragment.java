package com.w.schulte.ui.todo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.LinearDividerDecoration;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.TodoItem;
import com.app.utils.ThemeHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class ToDoItemsFragment extends Fragment {


    /**
     * Implemented by the host activity. The menu's new-item action calls it with this fragment's
     * list id.
     */
    public interface OnAddItemListener {

        void onAddItemRequested(long todoListId);

    }

    public static final String ITEMS_QUERY = "SELECT * FROM todo_item WHERE todo_list_id = ? ORDER BY complete ASC , top DESC"
            .replace("?",
                    "( SELECT todo_list_id FROM todo_item limit 1 )");

    /**
     * Recreated in each onResume and disposed in onPause, so no query updates reach the UI while
     * the fragment is paused.
     */
    private CompositeDisposable subscriptions;
    private OnAddItemListener listener;

    private static final String TAG_LIST_ID = "list_id";
    private BaseLoadMoreAdapter<TodoItem> adapter;
    /**
     * Set in onCreateView. onResume and the row handlers use it, so they depend on that having run
     * first.
     */
    BriteDatabase database;

    /**
     * Requires the fragment to have been created through newInstance; without arguments this call
     * fails.
     */
    private long getListId() {
        return getArguments().getLong(TAG_LIST_ID);
    }

    public static ToDoItemsFragment newInstance(long listId) {
        Bundle args = new Bundle();
        args.putLong(TAG_LIST_ID, listId);
        ToDoItemsFragment toDoItemFragment = new ToDoItemsFragment();
        toDoItemFragment.setArguments(args);
        return toDoItemFragment;
    }

    SolviTec refreshLayout;
    View emptyView;

    private void initViews(View contentView) {
        refreshLayout = (SolviTec) contentView.findViewById(R.id.rf_layout);
        // The empty state and the error state show the same drawable.
        refreshLayout.setEmptyView(R.drawable.empty);
        refreshLayout.setErrorView(R.drawable.empty);
        emptyView = contentView.findViewById(android.R.id.empty);
    }

    @Override
    public void onAttach(Activity activity) {
        // The check comes before super.onAttach, so a host without the listener fails at once with
        // a clear message instead of a cast failure below.
        if (!(activity instanceof OnAddItemListener)) {
            throw new IllegalStateException("Activity must implement fragment Listener.");
        }

        super.onAttach(activity);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        listener = (OnAddItemListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds a new-item action, shown in the bar with its text when there is room, which hands
        // the current list id to the host.
        MenuItemCompat.setShowAsAction(menu.add(R.string.new_item)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                listener.onAddItemRequested(getListId());
                                return true;
                            }

                        }),
                MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View contentView = inflater.inflate(R.layout.fragment_todo_items, container, false);
        initViews(contentView);
        // Fetched here, before onViewCreated and onResume, both of which rely on it.
        database = SApplication.getInstance().getDatabase();
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subscriptions != null) {
            // Disposing the composite ends both live queries. onResume builds a fresh composite
            // rather than reusing this disposed one.
            subscriptions.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bound as a string argument to all three queries below.
        final String listId = String.valueOf(getListId());

        subscriptions = new CompositeDisposable();
        Observable<Integer> query = database.createQuery("todo_item",
                "SELECT COUNT(*) FROM todo_item WHERE complete = 0 AND todo_list_id = ?", listId)
                .map(new Function<SqlBrite.Query, Integer>() {

                    @Override
                    public Integer apply(SqlBrite.Query query) {
                        Cursor cursor = query.run();
                        try {
                            // COUNT(*) always yields one row, so a missing row is treated as
                            // impossible.
                            if (!cursor.moveToNext()) {
                                throw new AssertionError("No rows");
                            }
                            return cursor.getInt(0);
                        } finally {
                            cursor.close();
                        }
                    }

                });

        Observable<String> title = database.createQuery("todo_list",
                "SELECT name FROM todo_list WHERE _id = ?", listId)
                .map(new Function<SqlBrite.Query, String>() {

                    @Override
                    public String apply(SqlBrite.Query query) {
                        Cursor cursor = query.run();
                        try {
                            if (!cursor.moveToNext()) {
                                throw new AssertionError("No rows");
                            }
                            return cursor.getString(0);
                        } finally {
                            cursor.close();
                        }
                    }

                });

        // combineLatest waits until both title and count have emitted, then re-emits on each
        // change of either. A list named Groceries with three incomplete items gives the title
        // "Groceries (3)".
        subscriptions.add(Observable.combineLatest(title, query, new BiFunction<String, Integer, String>() {

            @Override
            public String apply(String title, Integer numItems) {
                return title + " (" + numItems + ")";
            }

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    // The title is set on the main thread. This assumes the host is a
                    // BaseActivity2, and any other host would fail the cast.
                    @Override
                    public void accept(String result) {
                        ((BaseActivity2) getActivity()).setTitleText(result);
                    }
                }));

        // Incomplete items sort before complete ones, and within each group pinned items (top
        // DESC) come first.
        subscriptions.add(database.createQuery("todo_item",
                "SELECT * FROM todo_item WHERE todo_list_id = ? ORDER BY complete ASC , top DESC", listId)
                .mapToList(TodoItem.cursorMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TodoItem>>() {
                    @Override
                    public void accept(List<TodoItem> todoItems) {
                        // Each emission replaces the adapter's whole data set. The adapter is
                        // built in onViewCreated, which runs before onResume.
                        adapter.setData(todoItems);
                    }
                }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // convert binds each row: check state and strikethrough from the complete flag, text color
        // from the pin state, a click that toggles completion, and a long press that opens the
        // delete and pin dialog. item and position are final so those handlers can capture them.
        adapter = new BaseLoadMoreAdapter<TodoItem>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public void convert(ViewHolderHelper helper, final TodoItem item, final int position) {
                // The platform layout simple_list_item_multiple_choice has a CheckedTextView as
                // its root, which is why the item view can be cast directly.
                CheckedTextView textView = (CheckedTextView) helper.getItemView();
                textView.setChecked(item.isComplete());
                CharSequence description = item.getDescription();
                if (item.isComplete()) {
                    SpannableString spannable = new SpannableString(description);
                    // Strikes through the full text, from 0 to its length, and only for completed
                    // items.
                    spannable.setSpan(new StrikethroughSpan(), 0, description.length(), 0);
                    description = spannable;
                }
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) {
                                // Writes the opposite of the item's current flag. The builder is
                                // given only the complete flag, and the _id clause limits the
                                // update to this one row.
                                boolean complete = !item.isComplete();
                                database.update("todo_item", new TodoItem
                                                .Builder()
                                                .setComplete(complete)
                                                .toValues(),
                                        "_id = ?", new String[]{String.valueOf(item.getId())}
                                );

                                // The emitted value is only a signal. The list itself refreshes
                                // through the live query reacting to the update.
                                emitter.onNext(1);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                // Logs an empty message; nothing else happens on the main thread.
                                Log.e("ww", "");
                            }
                        });
                    }

                });
                // pin is the inverse of the item's pinned flag. True means the item is not
                // pinned yet, so it gets dark_bg text and the dialog offers to pin it.
                final boolean pin = !item.isTop();
                textView.setText(description);
                if (pin) {
                    textView.setTextColor(ActivityCompat.getColor(getActivity(), R.color.dark_bg));
                } else {
                    ThemeHelper.getInstance(getActivity()).setTextColor(textView, R.attr.custom_attr_app_bg);
                }
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Not cancelable, so the dialog closes only through one of its three
                        // buttons.
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(R.string.please_choise);
                        builder.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Observable.create(new ObservableOnSubscribe<Integer>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Integer> emitter) {
                                        // Deleted by _id on the io thread. The live items query
                                        // then re-emits without this row.
                                        database.delete("todo_item", "_id = ?",
                                                        String.valueOf(item.getId()));

                                        emitter.onNext(position);
                                        emitter.onComplete();
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) {
                                        // The live query may already have shown the rows without
                                        // the item, so it is found where it is now, if anywhere.
                                        int index = adapter.getItems().indexOf(item);
                                        if (index >= 0) {
                                            adapter.removeItem(index);
                                            adapter.notifyItemRemoved(index);
                                        }
                                    }
                                });
                            }
                        });
                        // The neutral button closes the dialog with no other effect.
                        builder.setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // The label follows pin: top for unpinned items, cancel_top for pinned
                        // ones.
                        builder.setNegativeButton(getActivity().getString(pin ? R.string.top : R.string.cancel_top), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Observable.create(new ObservableOnSubscribe<Integer>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Integer> emitter) {
                                        // Writes pin as the new top flag, so pinning sets it and
                                        // unpinning clears it. The live query then re-sorts the
                                        // list because of top DESC.
                                        database
                                                .update("todo_item", new TodoItem
                                                                .Builder()
                                                                .setTop(pin)
                                                                .toValues(),
                                                        "_id = ?", new String[]{String.valueOf(item.getId())}
                                                );


                                        emitter.onNext(position);
                                        emitter.onComplete();
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    // Nothing to do here; the refresh comes from the live query.
                                    @Override
                                    public void accept(Integer integer) {

                                    }
                                });
                            }
                        });
                        builder.show();
                        // Consumed, so lifting the finger does not also toggle the item.
                        return true;
                    }
                });
            }

            // Loading more does nothing, because the live query delivers the whole list.
            @Override
            public void onLoadMore(int pageNo) {
            }

            @Override
            public void onRefresh() {
                // Refresh re-applies the items the adapter already holds rather than re-querying.
                // Fresh data arrives only through the live query.
                setData(getItems());
            }
        };

        refreshLayout.setAdapter(adapter);
        refreshLayout.setDividerItemDecoration(new LinearDividerDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, 1));

    }
}
