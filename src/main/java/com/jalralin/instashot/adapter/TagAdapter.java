/*
 * Shows each string in the given tag list as one history_tag_item row. It keeps the caller's list
 * reference, so changes made through that list show after notifyDataSetChanged, and a null list
 * counts as empty in getCount.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

public final class TagAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<String> tags;

    public TagAdapter(Context context, ArrayList<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public final int getCount() {
        return null != tags ? tags.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup itemView = null;
        // Reuses a recycled row when one is passed in; since no holder is kept, findViewById still
        // runs on every bind.
        if (null == convertView) {
            itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.history_tag_item, parent, false);
        } else {
            itemView = (ViewGroup) convertView;
        }

        TextView tagTV = (TextView) itemView.findViewById(R.id.tag_tv);
        tagTV.setText(tags.get(position));

        return itemView;
    }
}
