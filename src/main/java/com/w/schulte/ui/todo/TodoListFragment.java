package com.w.schulte.ui.todo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvitec.BaseLoadMoreAdapter;
import com.solvitec.LinearDividerDecoration;
import com.solvitec.SolviTec;
import com.solvitec.holder.ViewHolderHelper;
import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.BaseActivity2;
import com.w.schulte.base.SApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class TodoListFragment extends Fragment {

  SolviTec refreshLayout;

  View emptyView;

  BriteDatabase database;

  private Listener listener;

  private Disposable subscription;

  private BaseLoadMoreAdapter<TodoList> adapter;

  static TodoListFragment newInstance() {
    return new TodoListFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    // Checked before super.onAttach, so a host without Listener fails at once with
    // IllegalStateException.
    if (!(activity instanceof Listener)) {
      throw new IllegalStateException("Activity must implement fragment Listener.");
    }
    super.onAttach(activity);
    setHasOptionsMenu(true);
    listener = (Listener) activity;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    MenuItemCompat.setShowAsAction(
      menu.add(R.string.new_list)
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            listener.onNewList();
            return true;
          }
        }),
      MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT
    );
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_todo_lists, parent, false);
    bindViews(view);
    // Only stored here; it is first used in onResume, which runs after the view is created.
    database = SApplication.getInstance().getDatabase();
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the subscribe in onResume, which always runs first, so the field is set by now.
    // Disposing stops updates while the fragment is not visible.
    subscription.dispose();
  }

  @Override
  public void onResume() {
    super.onResume();
    ((BaseActivity2) getActivity()).setPageTitle(R.string.title_todo);
    subscription = database
      .createQuery(TodoList.TABLES, TodoList.QUERY)
      .mapToList(TodoList.CURSOR_MAPPER)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<List<TodoList>>() {
        @Override
        public void accept(List<TodoList> newLists) {
          // Replaces all rows each time. adapter exists because onViewCreated runs before
          // onResume.
          adapter.setData(newLists);
        }
      });
  }

  private void bindViews(View view) {
    refreshLayout = (SolviTec) view.findViewById(R.id.rf_layout);
    refreshLayout.setEmptyView(R.drawable.empty);
    refreshLayout.setErrorView(R.drawable.empty);
    refreshLayout.setEnabledUP(false);
    emptyView = view.findViewById(android.R.id.empty);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adapter = new BaseLoadMoreAdapter<TodoList>(getActivity(), android.R.layout.simple_list_item_1) {
      // The row text is the name followed by completed/total items, with completed computed as
      // total minus uncompleted. For example, 5 items with 3 uncompleted shows "Work (2/5)".
      @Override
      public void convert(ViewHolderHelper helper, final TodoList item, final int position) {
        ((TextView) helper.getItemView()).setText(
          item.getName() + " (" + (item.getItemCount() - item.getUncompleteCount()) + "/" + item.getItemCount() + ")"
        );
        helper.getItemView().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            listener.onListSelected(item.getId());
          }
        });
        helper.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Non-cancelable, so the dialog closes only through Delete or Cancel.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(R.string.sure_delete);
            builder.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Observable.create(new ObservableOnSubscribe<Integer>() {
                  @Override
                  public void subscribe(ObservableEmitter<Integer> observableEmitter) {
                    // The list's items are deleted before the list row. Each delete is a separate
                    // statement, and each can trigger the live query.
                    database.delete("todo_item", "todo_list_id = ?", String.valueOf(item.getId()));
                    database.delete("todo_list", "_id = ?", String.valueOf(item.getId()));
                    observableEmitter.onNext(position);
                    observableEmitter.onComplete();
                  }
                }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) {
                      // The live query may already have shown the lists without this one.
                      int index = adapter.getItems().indexOf(item);
                      if (index >= 0) {
                        adapter.removeItem(index);
                        adapter.notifyItemRemoved(index);
                      }
                    }
                  });
              }
            });
            builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            });
            builder.show();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
          }
        });
      }

      @Override
      public void onLoadMore(int page) {

      }

      @Override
      public void onRefresh() {
        setData(getItems());
      }
    };
    refreshLayout.setAdapter(adapter);
    refreshLayout.setDividerItemDecoration(new LinearDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL, 1));
  }

  /**
   * Implemented by the host Activity, as onAttach enforces. Calls arrive on the main thread from
   * click handlers.
   */
  interface Listener {
    void onListSelected(long listId);

    void onNewList();
  }
}
