/*
 * Counts down once per second on the main thread. Each tick lowers the remaining count and reports
 * it, then either schedules the next tick or, at zero, reports completion and stops. Pause and
 * resume remove or re-post the pending tick; cleanup also drops the remaining count.
 */
package com.veldavan.face.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts seconds down on the main looper: an update each second, then completion.
 */
public class CountdownUpdater {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private int remaining;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The first tick comes one second after resume. startCountDown(3) reports 2, 1 and 0,
            // then completion.
            remaining--;
            callback.onCountDownUpdate(remaining);
            if (remaining <= 0) {
                running = false;
                callback.onCountdownCompleted();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private CountdownUpdater(int seconds, Callback callback) {
        this.remaining = seconds;
        this.callback = callback;
    }

    public static CountdownUpdater startCountDown(int seconds, Callback callback) {
        CountdownUpdater updater = new CountdownUpdater(seconds, callback);
        updater.resume();
        return updater;
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        // Does nothing while a tick is pending or when nothing remains, so repeated resumes never
        // queue two ticks.
        if (!running && remaining > 0) {
            running = true;
            handler.postDelayed(tick, 1000);
        }
    }

    public void cleanup() {
        pause();
        // A zero count makes any later resume do nothing.
        remaining = 0;
    }

    public interface Callback {
        void onCountDownUpdate(int countdown);

        void onCountdownCompleted();
    }
}
