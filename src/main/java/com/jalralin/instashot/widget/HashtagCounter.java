package com.jalralin.instashot.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows how many hashtags the tags field holds and keeps the number up to date while it is edited.
 */
public final class HashtagCounter implements TextWatcher {
    /**
     * A '#' then one or more characters that are neither whitespace nor '#': "#a#b" counts 2 and
     * "##" counts 0.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("#[^\\s#]+");

    private final EditText tagsView;
    private final TextView numView;

    public HashtagCounter(EditText tagsView, TextView numView) {
        this.tagsView = tagsView;
        this.numView = numView;
        // Without an edit field there are no live updates; bind can still be called by hand.
        if (tagsView != null) {
            tagsView.addTextChangedListener(this);
        }
    }

    /**
     * Counts the "#word" tokens of the text; a lone "#" is not a tag.
     */
    public static int countTags(String text) {
        int count = 0;
        // Null text counts 0.
        if (text != null) {
            Matcher matcher = TAG_PATTERN.matcher(text);
            while (matcher.find()) {
                count++;
            }
        }
        return count;
    }

    public void bind(String text) {
        if (numView != null) {
            numView.setText(String.valueOf(countTags(text)));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recounts the whole text on every edit.
        bind(s.toString());
    }
}
