/*
 * Measures wall-clock intervals through one lazily created shared timer. logElapsed logs the
 * seconds since the last start and restarts the clock, so repeated calls give lap times.
 */
package com.jalralin.dialog;

import android.util.Log;

public final class ElapsedTimer
{
    public static ElapsedTimer getInstance()
    {
        if(instance == null)
        {
            instance = new ElapsedTimer();
        }
        return instance;
    }

    public final void start()
    {
        running = true;
        startTime = System.currentTimeMillis();
    }

    public final void stop()
    {
        running = false;
        endTime = System.currentTimeMillis();
    }

    public final float getElapsedSeconds()
    {
        // Meaningful only after stop; for example, 1500 ms between start and stop gives 1.5.
        return (float)(endTime - startTime) / 1000F;
    }

    public static void logElapsed(String s)
    {
        getInstance().stop();
        Log.e("", (new StringBuilder()).append(s).append(":").append(getInstance().getElapsedSeconds()).toString());
        getInstance().start();
    }

    public boolean running;
    public static ElapsedTimer instance;
    public long endTime;
    public long startTime;

    public ElapsedTimer()
    {
        running = false;
    }
}
