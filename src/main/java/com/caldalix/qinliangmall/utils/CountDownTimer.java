/*
 * Counts down on the main thread: start fixes a deadline and posts tick, which calls onTick with
 * the time left and reposts itself, or calls onFinish once the deadline has passed; cancel stops
 * the chain.
 */
package com.caldalix.qinliangmall.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long interval;
    private long stopTime;
    private boolean cancelled;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A cancel made inside onTick still reaches the repost below, and this check ends that
            // run.
            if (cancelled) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
                return;
            }
            onTick(left);
            // Waits min(left, interval): with 2500 ms left and interval 1000, ticks come at 2500,
            // 1500 and 500 ms left, then onFinish runs.
            handler.postDelayed(this, Math.min(left, interval));
        }
    };

    public CountDownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public final CountDownTimer start() {
        cancelled = false;
        handler.removeCallbacks(tick);
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
