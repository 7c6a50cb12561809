package com.jalralin.instashot.hlistview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the horizontal list views that show an adapter's items; a tapped item is reported by
 * its view and position.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public AdapterView(Context context) {
        super(context);
    }
}
