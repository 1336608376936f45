/*
 * A TextView that counts a number down on its own message queue. Each run subtracts decrement from
 * currentValue, shows it clamped at 0, and reposts itself after interval milliseconds. The caller
 * sets the values and posts it.
 */
package com.tormerio.feature.boost.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoostTextView extends TextView implements Runnable {
    public long initialValue = 60;
    public long targetValue;
    public long currentValue;
    public long decrement;
    public long interval;
    public boolean finished;
    public boolean running;

    public BoostTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BoostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostTextView(Context context) {
        super(context);
    }

    @Override
    public void run() {
        running = true;
        // finished is never cleared here, so reusing the view needs the caller to reset it.
        if (finished) {
            running = false;
            currentValue = 0;
            removeCallbacks(this);
        } else {
            // From 60 with decrement 7 and target 20, it shows 53, 46, 39, 32, 25, 18 and then
            // sets finished. The next run sets currentValue to 0 without redrawing and stops.
            currentValue -= decrement;
            if (currentValue < 0) {
                currentValue = 0;
            }
            this.setText(String.valueOf(currentValue));
            if (currentValue <= targetValue) {
                finished = true;
            }
            postDelayed(this, interval);
        }
    }
}
