package com.w.schulte.ui.todo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.squareup.sqlbrite2.BriteDatabase;
import com.w.schulte.R;
import com.w.schulte.base.SApplication;
import com.w.schulte.database.model.TodoItem;
import com.app.utils.IntentUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Calendar;

public final class NewItemDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Each onNext is one create request. A PublishSubject does not replay, so only emissions after
   * onCreateDialog has subscribed the pipeline lead to an insert.
   */
  private final PublishSubject<String> clickSubject = PublishSubject.create();

  BriteDatabase database;

  private EditText input;
  private ImageView alarmIcon;
  private Calendar calendar;
  private TextView remindTimeText;
  private LinearLayout remindTimeLayout;
  private TimePickerDialog timePickerDialog;

  /**
   * Requires the fragment to have been built by newInstance; without arguments getArguments() is
   * null and this throws. The subscriber calls it on the io thread.
   */
  private long getListId() {
    return getArguments().getLong("list_id");
  }

  public static NewItemDialogFragment newInstance(long listId) {
    Bundle args = new Bundle();
    args.putLong("list_id", listId);
    NewItemDialogFragment fragment = new NewItemDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void bindViews(View view) {
    input = (EditText) view.findViewById(android.R.id.input);
    alarmIcon = (ImageView) view.findViewById(R.id.img_alarm);
    remindTimeText = (TextView) view.findViewById(R.id.tv_remind_time);
    remindTimeLayout = (LinearLayout) view.findViewById(R.id.ll_remind_time);
    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // An IME action arrives with a null keyEvent, hence the null check; a hardware Enter key
        // arrives with an event and any actionId.
        if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          clickSubject.onNext("clicked");
          // The request is emitted before dismissing; the insert itself runs later on the io
          // thread.
          dismiss();
          return true;
        }
        return false;
      }
    });
    alarmIcon.setOnClickListener(this);
    remindTimeText.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.img_alarm:
        // Created once. It only supplies the picker's starting hour and minute, read when the
        // picker is first built.
        if (calendar == null) {
          calendar = Calendar.getInstance();
        }
        if (timePickerDialog == null) {
          // Built once and reused on every tap. The last argument, false, selects 12-hour display,
          // but onTimeSet still receives hourOfDay in 0–23.
          timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
              remindTimeLayout.setVisibility(View.VISIBLE);
              // Stored as HH:mm, the form TimeTickReceiver compares: 9:05 gives "09:05" and
              // 14:30 gives "14:30". The time is always from hourOfDay, the 24-hour value.
              String time = ((hourOfDay < 10 ? "0" : "") + String.valueOf(hourOfDay)).concat(":").concat((minute < 10 ? "0" : "") + String.valueOf(minute));
              remindTimeText.setText(getString(R.string.remind).concat(" ").concat(time));
              // The insert reads this tag, not the displayed text, which also carries the
              // localized "remind" prefix.
              remindTimeText.setTag(time);
            }
          }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
          timePickerDialog.setCanceledOnTouchOutside(false);
        }
        timePickerDialog.show();
        // Runs each time the picker opens, with the key "alarm_permission" and the
        // alarm_permission message.
        IntentUtil.showOnceDialog(getActivity(), "alarm_permission", R.string.alarm_permission);
        break;
      case R.id.tv_remind_time:
        // Clearing the tag means a later insert skips setRemindTime, so the item is saved with no
        // reminder.
        remindTimeLayout.setVisibility(View.GONE);
        remindTimeText.setText(null);
        remindTimeText.setTag(null);
        break;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    View view = LayoutInflater.from(activity).inflate(R.layout.layout_todo_new_item, null);
    // Fetched before the pipeline below is subscribed, because its consumer uses this field.
    database = SApplication.getInstance().getDatabase();
    bindViews(view);
    // combineLatest emits only once both sources have emitted. The inner source emits the
    // EditText's Editable as soon as it is subscribed, so from then on every click yields one
    // value. Its completion does not end the stream while clickSubject stays open.
    Observable
      .combineLatest(clickSubject, new Observable<CharSequence>() {
        @Override
        protected void subscribeActual(Observer<? super CharSequence> observer) {
          // This hands over the Editable object itself, not a copy. apply calls toString() on it
          // at click time, so the text typed up to the click is what gets inserted.
          observer.onNext(input.getText());
          observer.onComplete();
        }
      }, new BiFunction<String, CharSequence, String>() {
        @Override
        public String apply(String action, CharSequence description) {
          return description.toString();
        }
      })
      .observeOn(Schedulers.io())
      .subscribe(new Consumer<String>() {
        @Override
        public void accept(String description) {
          // Only a zero-length description is skipped; whitespace such as "  " is still inserted.
          if (TextUtils.isEmpty(description)) {
            return;
          }
          TodoItem.Builder builder = new TodoItem.Builder()
            .setTodoListId(getListId())
            .setDescription(description)
            .setCreateDate(String.valueOf(System.currentTimeMillis()));
          String remindTime = "";
          if (remindTimeText.getTag() != null) {
            remindTime = remindTimeText.getTag().toString();
          }
          // The tag is set only by the picker, in HH:mm form, so the reminder column is set only
          // after a time was picked and not cleared again.
          if (!TextUtils.isEmpty(remindTime)) {
            builder.setRemindTime(remindTime);
          }

          database.insert("todo_item", builder.toValues());
        }
      });

    // An AlertDialog button click also dismisses the dialog, so Create emits a request and closes,
    // and Cancel just closes.
    return new AlertDialog.Builder(activity)
      .setTitle(R.string.new_item)
      .setView(view)
      .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          clickSubject.onNext("clicked");
        }
      })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
      })
      .create();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Waits 200 ms after resume, then toggles the soft keyboard. When it is hidden this shows it
    // for typing into input; a toggle would hide it if it were already visible.
    input.postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag of 0 applies when showing; HIDE_NOT_ALWAYS applies when hiding.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 200L);
  }
}
