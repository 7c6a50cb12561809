/*
 * Lists the recent tags stored in Preferences and hands a chosen tag back to the activity that
 * started this screen. onCreate builds a TagAdapter over those tags and attaches the back-button
 * and item-click listeners. returnSelectedTag puts the tag under MSG_INTENT_SELECTED_HISTORY_TAG
 * and finishes with result code -1.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.dialog.BannerAdLoader;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.adapter.TagAdapter;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.ga.StepReporter;

import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

public class HistoryTagAcitivity extends FragmentActivity {

    private View backButton;
    private TextView backText;
    private ListView tagListView;
    private TagAdapter adapter;
    ArrayList<String> historyTags;

    // Returns the chosen tag to the caller and closes the screen
    static void returnSelectedTag(HistoryTagAcitivity activity, String tag) {
        Intent intent = new Intent();
        intent.putExtra("MSG_INTENT_SELECTED_HISTORY_TAG", tag);
        activity.setResult(-1, intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("HistoryTagAcitivity","onCreate");
        StepReporter.reportEvent("HistoryTagAcitivity");
        boolean playNothing = false;
        // If inflating the layout throws, a banner ad load is started and onCreate returns before
        // any view lookup, leaving the views and adapter null.
        try {
            setContentView(R.layout.history_activity_layout);
        } catch (Exception e) {
            e.printStackTrace();
            new BannerAdLoader(this).load();
            playNothing = true;
        }

        if (playNothing) {
            return;
        }
        historyTags = Preferences.getRecentTags(HistoryTagAcitivity.this);
        adapter = new TagAdapter(this, historyTags);
        backButton = findViewById(R.id.btn_back);
        backText = ((TextView) findViewById(R.id.btn_text_back));
        tagListView = (ListView) findViewById(R.id.history_tags_lv);
        tagListView.setAdapter(adapter);

        String title = getResources().getString(R.string.show_tags_dlg_btn_history);
        String upperTitle = "";
        // Capitalizes only the first letter, so HISTORY becomes History. An empty title makes
        // substring throw; the exception is caught and the label stays empty.
        try {
            upperTitle = title.substring(0, 1).toUpperCase() + title.substring(1, title.length()).toLowerCase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        backText.setText(upperTitle);
        backButton.setOnClickListener(new HistoryBackListener(this));
        tagListView.setOnItemClickListener(new HistoryItemClickListener(this));
    }
}
