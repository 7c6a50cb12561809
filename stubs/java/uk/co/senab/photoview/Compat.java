/*
 * Stands in for uk.co.senab.photoview.Compat of the PhotoView library (written from its callers):
 * posts a runnable for the next animation frame.
 */
package uk.co.senab.photoview;

import android.view.View;

public final class Compat {
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    private Compat() {
    }

    public static void postOnAnimation(View view, Runnable runnable) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
        }
    }
}
