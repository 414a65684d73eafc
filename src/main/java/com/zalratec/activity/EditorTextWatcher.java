/*
 * Keeps EditorActivity's clear button in step with the input: after each edit it is VISIBLE for
 * one or more characters and GONE, taking no space, when the text is empty. The other two
 * callbacks do nothing.
 */
package com.zalratec.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有内容时才显示清空按钮
 */
class EditorTextWatcher implements TextWatcher {
    final EditorActivity activity;

    EditorTextWatcher(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
