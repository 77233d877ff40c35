/*
 * Schedules a one-shot stop task at an absolute deadline that can be pushed later. extendStop adds
 * to the current deadline, or starts one from now, cancelling and rescheduling each time.
 * getRemaining reads the deadline while the task is pending, and cancel clears both the task and
 * the deadline.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class StopTimer {
    private final Runnable mStopTask;
    private long mAbsStopTime;
    private Future<?> mStopTimerFuture;
    private ScheduledExecutorService mScheduler;

    StopTimer(Runnable stopTask) {
        mStopTask = stopTask;
    }

    /**
     * Example: extending by 60,000 at time 1,000 gives deadline 61,000. Extending again by 30,000
     * at 20,000 gives 91,000, scheduled 71,000 ms ahead. msec ≤ 0 clears the deadline and leaves
     * nothing scheduled.
     */
    void extendStop(long msec) {
        cancelScheduledTask();
        if (msec <= 0) {
            mAbsStopTime = 0;
        } else {
            long now = System.currentTimeMillis();
            if (mAbsStopTime == 0) {
                mAbsStopTime = now + msec;
            } else {
                mAbsStopTime += msec;
            }
            long relStopTime = mAbsStopTime - now;
            // A new single-thread scheduler is created for every extension; cancelling the task
            // shuts it down.
            mScheduler = Executors.newScheduledThreadPool(1);
            mStopTimerFuture = mScheduler.schedule(mStopTask, relStopTime, TimeUnit.MILLISECONDS);
        }
    }

    long getRemaining() {
        // Returns 0 once the task has run or been cancelled, and clamps an overdue deadline to 0.
        if (mStopTimerFuture != null && !mStopTimerFuture.isDone()) {
            long remaining = mAbsStopTime - System.currentTimeMillis();
            return remaining < 0 ? 0 : remaining;
        } else {
            return 0;
        }
    }

    void cancel() {
        cancelScheduledTask();
        mAbsStopTime = 0;
    }

    private void cancelScheduledTask() {
        if (mStopTimerFuture != null) {
            // cancel(true) also interrupts the task if it is already running.
            mStopTimerFuture.cancel(true);
            mStopTimerFuture = null;
            mScheduler.shutdown();
        }
    }

}
