package com.jalralin.instashot.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.instashot.data.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoeditor.video.star.videostars.R;

/**
 * Picks the folder new saves go to. It starts in the current save folder, lists the sub-folders of
 * the folder shown, and returns the folder shown when it is confirmed, in the "file" extra.
 */
public final class FolderSelector extends Activity implements AdapterView.OnItemClickListener {
    File currentDirectory;
    boolean selectMode = false;

    /**
     * List positions index into this list directly. When the folder has a parent, rows 0 and 1 are
     * the root and parent rows.
     */
    private List<FolderItem> folders = new ArrayList<FolderItem>();
    private ListView folderList;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_selector);

        pathView = (TextView) findViewById(R.id.folder_path);
        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setOnItemClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));

        // A save folder that does not exist yet falls back to the storage root.
        File start = new File(Preferences.getSavePath(this));
        // A saved path that is missing, or that is a file, also falls back.
        if (!start.isDirectory()) {
            start = Environment.getExternalStorageDirectory();
        }
        browseTo(start);
    }

    /**
     * Shows the sub-folders of the folder, sorted by name, below the two navigation rows ("b1" for
     * the root, "backupParent" for the parent) that FolderAdapter labels.
     */
    private void browseTo(File directory) {
        currentDirectory = directory;
        pathView.setText(directory.getAbsolutePath());

        folders = new ArrayList<FolderItem>();
        // listFiles gives null when the folder can't be read. The list then holds only the
        // navigation rows.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    FolderItem item = new FolderItem();
                    item.name = file.getName();
                    item.path = file.getAbsolutePath();
                    folders.add(item);
                }
            }
        }
        // The sort runs before the navigation rows go in, so those rows stay at the top.
        Collections.sort(folders, new FolderNameComparator(this));

        File parent = directory.getParentFile();
        // "/" has no parent, so at the root no navigation rows are added and position 0 is the
        // first sub-folder.
        if (parent != null) {
            FolderItem parentItem = new FolderItem();
            parentItem.name = "backupParent";
            parentItem.path = parent.getAbsolutePath();
            folders.add(0, parentItem);

            FolderItem rootItem = new FolderItem();
            rootItem.name = "b1";
            rootItem.path = "/";
            // The parent was inserted at 0 first and this insert pushes it to 1, giving the order
            // root, parent, sub-folders.
            folders.add(0, rootItem);
        }
        folderList.setAdapter(new FolderAdapter(this, folders));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row, navigation rows included, opens its path. The selection is confirmed only
        // through the OK button.
        browseTo(new File(folders.get(position).path));
    }
}
