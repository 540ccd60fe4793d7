/*
 * Shows a resend label followed by a countdown in seconds, and keeps the cell disabled while the
 * countdown runs. updateTimer stores the count and runs a runnable that shows the number, hands
 * itself to TimeMachine.sendMessageToTheFuture with 1000 and counts down by one. When the count
 * reaches zero, the runnable re-enables the cell and clears the number. Attaching the view
 * restarts the runnable, and detaching it cancels it.
 */
package com.quasavio.ee.ui.auth.pin;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.quasavio.ee.R;
import com.quasavio.ee.util.TimeMachine;

import static com.quasavio.ee.util.UIUtils.dp;

public class ResendPinCell extends LinearLayout {
    private AppCompatTextView tvReset;
    private AppCompatTextView tvSeconds;
    /**
     * Each run reads this count and then decrements it, so after the run that enables the cell it
     * stands at -1.
     */
    private int secondsTillEnabled = 0;

    private Runnable updateTimerAction = new Runnable() {
        @Override
        public void run() {
            // Example: updateTimer(3) shows 3, 2 and 1 on successive runs, and each run queues the
            // next. The fourth run sees 0, enables the cell, clears the number and queues nothing
            // more.
            if (secondsTillEnabled > 0) {
                // The isEnabled check means the grey colour and inactive text are set only once,
                // on the first tick of a countdown.
                if (isEnabled()) {
                    setEnabled(false);
                    tvReset.setTextColor(0xff858585);
                    tvReset.setText(R.string.auth_pin_resend_inactive);
                }
                tvSeconds.setText(String.valueOf(secondsTillEnabled));
                TimeMachine.sendMessageToTheFuture(this, 1000);
            } else {
                if (!isEnabled()) {
                    setEnabled(true);
                    tvReset.setTextColor(0xff000000);
                    tvReset.setText(R.string.auth_pin_resend_active);
                }
                tvSeconds.setText("");
            }
            // The decrement comes after the check, so the number shown is the value before it.
            // Counts of zero or below only grow more negative and keep taking the enabled branch.
            secondsTillEnabled--;
        }
    };

    public ResendPinCell(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        tvReset = new AppCompatTextView(context);
        tvReset.setTextColor(Color.BLACK);
        tvReset.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvReset.setText(R.string.auth_pin_resend_active);
        addView(tvReset, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvSeconds = new AppCompatTextView(context);
        tvSeconds.setTextColor(0xfffe7902);
        tvSeconds.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(dp(5));
        addView(tvSeconds, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any queued run is cancelled first, so reattaching doesn't leave two chains ticking.
        // Running it at once refreshes the state and resumes from the stored count.
        TimeMachine.cancelMessage(updateTimerAction);
        updateTimerAction.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the runnable from updating the cell while it is off screen.
        TimeMachine.cancelMessage(updateTimerAction);
        super.onDetachedFromWindow();
    }

    public void updateTimer(int secondsTillEnabled) {
        this.secondsTillEnabled = secondsTillEnabled;
        // Cancelling before running makes the new count replace the old chain instead of adding a
        // second one. A count of 0 or less enables the cell straight away.
        TimeMachine.cancelMessage(updateTimerAction);
        updateTimerAction.run();
    }
}
