/*
 * Keeps the selected text item in step with the input field. While the field still holds the
 * placeholder, the first edit picks a path: text typed after the placeholder replaces it, a
 * deletion clears the field, and anything else keeps the TextFragment disabled. After that, every
 * change is copied to textProperty and the item view, and the fragment stays disabled while the
 * text is empty.
 */
package com.jalralin.instashot;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;

final class EditTextWatcher implements TextWatcher {

    final AbstractEditActivity activity;

    EditTextWatcher(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without an item view there is nothing to update, so changes are ignored.
        if (activity.itemView != null) {
            // The fragment may be absent, so every use of it below is null-checked.
            TextFragment fragment = (TextFragment) activity.findFragment("TextFragment");
            // 这里处理文本，有两种情况，一种是是编辑新增的字符，另外一种情况是编辑旧文本的情况
            String newText = s.toString();
            String placeholderText = TextItem.getDefaultText(activity);
            // 取得当前选中项,可能为NULL
            TextItem currentTextItem = ItemHolder.getInstance().getCurrentTextItem();
            if (activity.isDefaultText) {
                // Longer text is treated as typing after the placeholder. With a 9-character
                // placeholder and 10 characters now, substring(9) keeps only the last character.
                if (newText.length() > placeholderText.length()) {
                    // 说明是新增文本，只保留新增的文字
                    if (currentTextItem != null) {
                        currentTextItem.setPlaceholder(false);
                        currentTextItem.setTextChanged(true);
                    }
                    activity.isDefaultText = false;
                    String newAddTxt = newText.substring(placeholderText.length());
                    // setText runs this watcher again, but isDefaultText is already false, so
                    // that pass goes to the normal edit path.
                    activity.textInputView.setText(newAddTxt);
                    // Puts the cursor at the end of the kept text.
                    activity.textInputView.setSelection(newAddTxt.length());
                    // The saved text colour, or white if none is saved, is applied to the item
                    // view and textProperty once the placeholder is replaced.
                    int color = Preferences.getPreferences(activity).getInt("KEY_TEXT_COLOR", Color.WHITE);
                    activity.itemView.onColorChanged(color);
                    activity.textProperty.setTextColor(color);
                    if (fragment != null) {
                        fragment.setDisabled(false);
                    }
                } else if (newText.length() < placeholderText.length()) {
                    // 用户点了删除按钮
                    activity.isDefaultText = false;
                    activity.textInputView.setText("");
                    if (currentTextItem != null) {
                        currentTextItem.setPlaceholder(false);
                        currentTextItem.setTextChanged(true);
                    }
                    if (fragment != null) {
                        fragment.setDisabled(true);
                    }
                } else {
                    // Same length: placeholder mode stays on and the fragment stays disabled.
                    if (fragment != null) {
                        fragment.setDisabled(true);
                    }
                }

            } else {
                // 编辑图片上文字的情况
                if (fragment != null) {
                    // Empty text disables the fragment; any other text enables it.
                    boolean toBeDisabled = (newText.length() == 0);
                    fragment.setDisabled(toBeDisabled);
                }
                activity.textProperty.setText(newText);
                activity.itemView.setText(newText);
            }
        }
    }
}
