package com.w.schulte.ui.todo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.TodoList;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Todo list create dialog.
 *
 */
public final class NewListDialogFragment extends DialogFragment {

  BriteDatabase database;

  private EditText input;

  /**
   * A PublishSubject does not replay, so only clicks after onCreateDialog has subscribed the
   * pipeline reach the insert.
   */
  private final PublishSubject<String> clickSubject = PublishSubject.create();

  public static NewListDialogFragment newInstance() {
    return new NewListDialogFragment();
  }

  private void bindViews(View view) {
    input = (EditText) view.findViewById(android.R.id.input);
    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions pass a null event, so the event is checked before its key code is read.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          clickSubject.onNext("clicked");
          dismiss();
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    View view = LayoutInflater.from(activity).inflate(R.layout.layout_todo_new_list, null);
    // Assigned before the pipeline subscribes, because the consumer inserts through it.
    database = SApplication.getInstance().getDatabase();
    bindViews(view);

    Observable
      // combine the clicks with the entered text.
      .combineLatest(clickSubject, new Observable<CharSequence>() {
        @Override
        protected void subscribeActual(Observer<? super CharSequence> observer) {
          // The live Editable is emitted once at subscription. toString() in apply reads it when a
          // click arrives, so the name typed by then is used, and combineLatest keeps pairing
          // later clicks with it after this source completes.
          observer.onNext(input.getText());
          observer.onComplete();
        }
      }, new BiFunction<String, CharSequence, String>() {
        @Override
        public String apply(String action, CharSequence name) {
          return name.toString();
        }
      })

      // switch to an io thread.
      .observeOn(Schedulers.io())

      // insert into disk.
      .subscribe(new Consumer<String>() {
        @Override
        public void accept(String name) {
          // A zero-length name inserts nothing, though the dialog still closes. A whitespace-only
          // name is inserted.
          if (TextUtils.isEmpty(name)) {
            return;
          }
          database.insert("todo_list", new TodoList.Builder().setName(name).toValues());
        }
      });

    // Either button dismisses the dialog after its listener runs; only Create emits a request.
    return new AlertDialog.Builder(activity)
      .setTitle(R.string.new_list)
      .setView(view)
      .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          clickSubject.onNext("clicked");
        }
      })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      }).create();
  }

  @Override
  public void onResume() {
    super.onResume();
    // After 200 ms, toggles the soft keyboard so it usually opens for typing; if it is already
    // shown, a toggle hides it.
    input.postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 200L);
  }
}
