/*
 * Loads typefaces from app assets by path and keeps one per path in a process-wide Hashtable, so
 * later requests reuse the first instance.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache
{
    private static final Hashtable<String, Typeface> cache;
    
    static {
        cache = new Hashtable<String, Typeface>();
    }
    
    public static Typeface loadTypeface(final Context context, final String s) {
        // Locking the table makes check, load and store one step, so concurrent first requests for
        // a path create only one Typeface.
        synchronized (TypefaceCache.cache) {
            // s must not be null, since Hashtable's containsKey throws on a null key outside the
            // try.
            if (!TypefaceCache.cache.containsKey(s)) {
                try {
                    TypefaceCache.cache.put(s, Typeface.createFromAsset(context.getAssets(), s));
                }
                catch (Exception ex) {
                    Logger.e("Typefaces", "Could not get typeface '" + s + "' because " + ex.getMessage());
                    // A failed load is not stored, so a later call tries again.
                    return null;
                }
            }
            return TypefaceCache.cache.get(s);
        }
    }
}
