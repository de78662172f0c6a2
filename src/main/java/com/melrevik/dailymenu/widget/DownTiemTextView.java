/*
 * Text view that counts down one step at a time, shows the remaining value with an s suffix, and
 * reposts itself every 1500 ms while its run flag is set. When the count reaches zero it stops and
 * calls the registered stop callback. Call setTime before beginRun.
 */
package com.melrevik.dailymenu.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DownTiemTextView extends AppCompatTextView implements Runnable {
    private int time;
    private boolean run = false;
    private TimeStopCallBace timeStopCallBace;

    public DownTiemTextView(Context context) {
        super(context);
    }

    public DownTiemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isRun() {
        return run;
    }

    public void beginRun() {
        // A tick still pending from an earlier run is dropped, so only one countdown runs.
        removeCallbacks(this);
        run = true;
        run();
    }

    /**
     * Only clears the flag; a tick already posted still runs once and then ends the loop.
     */
    public void stopRun() {
        run = false;
    }

    /**
     * Decrements before displaying, so setTime(3) then beginRun shows 2s at once, 1s after 1.5 s,
     * then 0s as the callback fires; one more tick then finds run false and ends.
     */
    @Override
    public void run() {
        if (run) {
            computeTime();
            setText(time + "s");
            postDelayed(this, 1500);

        } else {
            removeCallbacks(this);
        }

    }

    private void computeTime() {
        time--;
        // A starting value of 0 or below never equals 0 here, so the count keeps going down until
        // stopRun is called.
        if (time == 0) {
            stopRun();
            if (timeStopCallBace != null) {
                timeStopCallBace.onStop();
            }
        }
    }

    public void setTimeStopCallBace(TimeStopCallBace timeStopCallBace) {
        this.timeStopCallBace = timeStopCallBace;
    }

    public static interface TimeStopCallBace {
        void onStop();
    }
}
