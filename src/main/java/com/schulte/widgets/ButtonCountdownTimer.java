/*
 * Wraps an Android CountDownTimer around a TextView. setMillisInFuture stores and displays the
 * length, and start disables the view and refreshes the text each second through show. On finish
 * the view is re-enabled, shows the finish text and runs the optional callback. Only one timer
 * runs at a time, since start cancels any earlier one.
 */
package com.schulte.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.app.utils.TimeFormatter;

/**
 * Counts down in a TextView as minutes and seconds. The view is disabled while counting and shows
 * finishText at the end.
 */
public class ButtonCountdownTimer {

    private final TextView view;
    private final int finishText;
    /**
     * Read at each start, so a new length applies to the next countdown, not to one already
     * running.
     */
    private long millisInFuture;
    private Runnable onFinished;
    private CountDownTimer timer;

    public ButtonCountdownTimer(TextView view, int finishText) {
        this.view = view;
        this.finishText = finishText;
    }

    /**
     * Sets the length of the next countdown and shows it.
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        show(millisInFuture);
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void start() {
        // Cancelling first stops a second start from leaving two timers writing to the same view.
        cancel();
        view.setEnabled(false);
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared so that a later cancel finds nothing to stop.
                timer = null;
                view.setText(finishText);
                view.setEnabled(true);
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        };
        timer.start();
    }

    /**
     * Cancelling neither re-enables the view nor restores its text; it stays disabled, showing the
     * last tick.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Whole seconds, rounded up, so the count starts at the full length.
     */
    private void show(long millis) {
        // Adding 999 before the integer division rounds up to a whole second: 59001 ms becomes
        // 60000 and shows 01:00, while 59000 stays and shows 00:59.
        view.setText(TimeFormatter.formatDuration((int) ((millis + 999) / 1000 * 1000)));
    }
}
