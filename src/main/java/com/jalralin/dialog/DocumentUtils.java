/*
 * Tells whether a Uri is a DocumentsContract document Uri.
 */
package com.jalralin.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

@TargetApi(19)
public final class DocumentUtils
{
    public static boolean isDocumentUri(final Context context, final Uri uri) {
        // The version check short-circuits, so on API levels below 19 the answer is false without
        // touching DocumentsContract.
        return Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri);
    }
}
