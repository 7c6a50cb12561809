/*
 * Handles the copy button of the hashtag dialog. It closes the dialog and rejects text with more
 * than 29 tags by showing a toast. Otherwise it copies the text to the clipboard, moves it to the
 * front of a history list capped at 30 entries, saves that list to preferences and then forwards
 * the click to the caller's listener. The history list is the same instance that showTagsDialog
 * loaded and reads.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.widget.HashtagCounter;

import java.io.IOException;
import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

final class CopyTagsClickListener implements OnClickListener {
  final Dialog dialog;
  final EditText text;
  final HashtagCounter hashTagCounter;
  final Context context;
  final ArrayList recentTags;
  final OnClickListener listener;

  CopyTagsClickListener(final Dialog dialog, final EditText text,
          final HashtagCounter hashtagCounter, final Context context,
          final ArrayList recentTags, final OnClickListener listener) {
    this.dialog = dialog;
    this.text = text;
    this.hashTagCounter = hashtagCounter;
    this.context = context;
    this.recentTags = recentTags;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
    // Dismissed first, so the dialog closes even when the tag limit rejects the text, and in that
    // case the caller's listener is never called.
    dialog.dismiss();

    String editStr = text.getText().toString();
    int tagLength = HashtagCounter.countTags(editStr);
    // The limit applies only when a counter was supplied; e.g. 30 tags with a counter shows the
    // toast and skips copying, history and the listener.
    if (hashTagCounter != null && tagLength > 29) {
      Toast.makeText(context, context.getString(R.string.max_hash_tags_num), Toast.LENGTH_SHORT).show();
    } else {
      // The copied text gets the #inshot tag; the history keeps the text as typed
      String copyStr = editStr;
      // Empty text still gets the prefix, so the non-empty check below passes for empty input and
      // the prefix alone is copied.
      if (editStr != null && !editStr.contains("#inshot")) {
        copyStr = "#inshot " + editStr;
      }

      if (copyStr != null && !copyStr.equals("")) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText(null, copyStr);
        if (clipData != null) {
          clipboard.setPrimaryClip(clipData);
        }
      }

      // New text goes to the front; when the list already holds 30, the add makes 31 and the last
      // (oldest) entry is dropped, back to 30. A repeated text is only moved, so the size does not
      // change.
      if (!recentTags.contains(editStr)) {
        recentTags.add(0, editStr);
        if (recentTags.size() > 30) {
          recentTags.remove(recentTags.size() - 1);
        }
      } else {
        // Move an existing entry to the front
        recentTags.remove(editStr);
        recentTags.add(0, editStr);
      }
      if (recentTags != null) {
        try {
          // A serialization failure is only printed; the in-memory list keeps its new order for
          // the rest of this dialog.
          String serializedTags = SerializeUtils.serialize(recentTags);
          Preferences.getPreferences(context).edit().putString("recentTagsForMoreLikes", serializedTags).apply();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (listener != null) {
        // The caller's listener receives the copy button view.
        listener.onClick(v);
      }
    }
  }
}
