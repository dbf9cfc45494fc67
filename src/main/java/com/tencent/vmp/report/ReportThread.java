/*
 * As a Runnable, loops every five seconds calling VmpReport.recordFpsSampleCapped(0.0f), with
 * reporting marked enabled in ReportState while it runs. pause and resume suspend and wake it
 * through the instance monitor. Any throwable ends the loop and turns reporting off.
 */
package com.tencent.vmp.report;

import android.os.SystemClock;

import com.tencent.vmp.utils.Logger;

public class ReportThread implements Runnable{
    private static final String logTag = ReportThread.class.getSimpleName();
    /**
     * Volatile, so the loop sees pause() without locking; the pause takes effect only after the
     * current sleep ends.
     */
    private volatile boolean paused = false;

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized void resume() {
        paused = false;
        notify();
    }

    @Override
    public void run() {
        try {
            Logger.log(logTag,"ReportThread: startReportThread");
            ReportState.setReportEnabled(true);
            while (true) {
                Logger.log(logTag, "ReportThread: cycle.");
                SystemClock.sleep(5000L);

                if (paused) {
                    synchronized (this) {
                        // Checked again under the lock: if resume ran after the first check,
                        // waiting now would miss its notify and block forever.
                        if (paused) {
                            Logger.log(logTag,"ReportThread: suspend success.");
                            this.wait();
                        }
                    }
                }
                // After a resume this runs at once, with no extra sleep.
                VmpReport.recordFpsSampleCapped(0.0f);
            }
        } catch (Throwable ignored) {
            Logger.log(logTag,"ReportThread run: exception.");
        }

        ReportState.setReportEnabled(false);
    }
}
