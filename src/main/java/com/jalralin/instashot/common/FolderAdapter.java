/*
 * List adapter that shows one row per FolderItem, reusing row views through a ViewHolder stored as
 * the view's tag. Rows normally show the last path segment of the folder's path. The names "b1"
 * and "backupParent" mark a return-to-root row and a parent-directory row. getItem gives the
 * folder name and getItemId the position.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import videoeditor.video.star.videostars.R;

public final class FolderAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<FolderItem> folders;
    
    public FolderAdapter(final Context context, final List<FolderItem> folders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }
    
    @Override
    public final int getCount() {
        return this.folders.size();
    }
    
    @Override
    public final Object getItem(final int n) {
        return this.folders.get(n).name;
    }
    
    @Override
    public final long getItemId(final int n) {
        return n;
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.folder_list_item, (ViewGroup)null);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView)inflate.findViewById(R.id.text);
            // Enlarges the label to 25 on density-1.0 screens 800 pixels wide and 1280 or 1184
            // tall. The size is set only when the row is inflated, so recycled rows keep it.
            if (this.context.getResources().getDisplayMetrics().density == 1.0f && (this.context.getResources().getDisplayMetrics().heightPixels == 1280 || this.context.getResources().getDisplayMetrics().heightPixels == 1184) && this.context.getResources().getDisplayMetrics().widthPixels == 800) {
                viewHolder.label.setTextSize(25.0f);
            }
            inflate.setTag((Object)viewHolder);
        }
        else {
            viewHolder = (ViewHolder)inflate.getTag();
        }
        // Both name and path must be non-null, since toString is called on each, even for the
        // marker rows.
        final File file = new File(this.folders.get(n).path.toString());
        if (this.folders.get(n).name.toString().equals("b1")) {
            viewHolder.label.setText((CharSequence)"Return to the root directory..");
        }
        else if (this.folders.get(n).name.toString().equals("backupParent")) {
            viewHolder.label.setText(R.string.parent_directory);
        }
        else {
            viewHolder.label.setText((CharSequence)file.getName());
        }
        return inflate;
    }
    
    private final class ViewHolder
    {
        TextView label;
    }
}
