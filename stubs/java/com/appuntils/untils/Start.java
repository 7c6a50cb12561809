// Stand-in for the outside "appuntils" SDK that MainActivity.onStart starts with its app key; the
// SDK itself is not available, so starting it does nothing.
package com.appuntils.untils;

import android.content.Context;

public final class Start {
    public static void run(Context context, String appKey) {
    }
}
