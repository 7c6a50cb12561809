/*
 * Keeps one native ad manager per process and drives reloads for three slots. getInstance builds
 * the manager on first use; later it calls loadAllSlots once enough time has passed since
 * lastRefreshTime. scheduleRefresh arms a one-shot Timer per slot that fires after 60 s. The timer
 * posts a NativeAdRefreshRunnable to the main-thread handler, which rechecks that slot through
 * isSlotLoaded.
 */
package com.jalralin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.billing.PurchaseManager;
import com.jalralin.dialog.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class NativeAdManager {
    public static interface NativeAdErrorListener
    {
    }

    public static interface NativeAdListener
    {
    }

    private final class NativeAdImageListener
        implements AdImageDownloadTask.DownloadListener
    {

        public void onImageDownloaded(byte[] imageData)
        {
        }

        private boolean loaded;
        private int slot;
    }


    private NativeAdManager(Context context)
    {
        loaded = false;
        // Holds one Timer per slot index 0..2, and scheduleRefresh indexes it directly, so slot
        // numbers must stay below 3.
        timers = new Timer[3];
        // Bound to the main looper so work started on Timer background threads is moved back to
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        paused = false;
        retryCount = 0;
        pendingSlots = new ArrayList<>();
        this.context = context.getApplicationContext();
    }

    public static NativeAdManager getInstance(Context context)
    {
        // The first call builds the manager and loads all slots. Later calls reload only when the
        // absolute gap between now and lastRefreshTime exceeds 0x36ee80 milliseconds; Math.abs
        // also covers a clock set backwards.
        if(instance == null) {
            instance = new NativeAdManager(context);
            instance.loadAllSlots();
            instance.isAvailable();
        } else
        if(Math.abs(System.currentTimeMillis() - instance.lastRefreshTime) > 0x36ee80L)
            instance.loadAllSlots();
        // Overwritten on every call with the requesting context's simple name;
        // NativeAdClickListener reads it when logging.
        className = context.getClass().getSimpleName();
        return instance;
    }

    /**
     * Initializes PurchaseManager, then walks slots 0..2 and stops at the first slot isSlotLoaded
     * reports as not loaded, returning false. It returns true only when all three slots are
     * loaded.
     */
    private boolean loadAllSlots()
    {
        boolean flag = false;
        PurchaseManager.initialize(context);
        int i = 0;
        do {
label0:
            {
                if(i < 3) {
                    if(isSlotLoaded(i))
                        break label0;
                    break;
                }
                flag = true;
                break;
            }
            i++;
        } while(true);
        return flag;
    }

    /**
     * Cancels any earlier timer for the slot so at most one refresh is pending per slot, then
     * schedules a new one 60000 ms out.
     */
    private void scheduleRefresh(int i)
    {
        if(timers[i] != null) {
            timers[i].cancel();
            timers[i] = null;
        }
        long l = 60000L + System.currentTimeMillis();
        // Only logs when adding 60000 to the current time overflows to a negative value;
        // scheduling goes ahead either way.
        if(l < 0L)
            Logger.d("NativeAdManager", "60000+" + System.currentTimeMillis() + " is when<0 ");
        timers[i] = new Timer();
        timers[i].schedule(new NativeAdTimerTask(this, i), 60000L);
    }

    public void destroy()
    {
    }

    public int getSlotCount()
    {
        return 0;
    }

    boolean isSlotLoaded(int i)
    {
        return false;
    }

    public boolean isReady()
    {
        PurchaseManager.initialize(context);
        return loaded;
    }

    public void resume()
    {
    }

    public boolean isAvailable()
    {
        return false;
    }

    public boolean isLoading()
    {
        return false;
    }

    /**
     * Leaving the paused state discards queued slot numbers, while pausing keeps them.
     */
    public void setPaused(boolean flag)
    {
        paused = flag;
        if(!paused)
            pendingSlots.clear();
    }

    public void setNativeAdListener(NativeAdListener listener)
    {
        nativeAdListener = listener;
    }

    public void setNativeAdErrorListener(NativeAdErrorListener errorListener)
    {
        nativeAdErrorListener = errorListener;
    }

    private static boolean initialized = false;
    private static NativeAdManager instance;
    static String className = "";
    private NativeAdErrorListener nativeAdErrorListener;
    private NativeAdListener nativeAdListener;
    private boolean paused;
    private List<Integer> pendingSlots;
    private int retryCount;
    Handler handler;
    private long lastRefreshTime;
    private boolean loaded;
    Context context;
    private Timer timers[];
}
