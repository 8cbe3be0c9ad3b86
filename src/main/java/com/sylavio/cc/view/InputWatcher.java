package com.sylavio.cc.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Watches an input field and keeps emoji (characters outside the basic plane) out of it.
 * Subclasses override the callbacks they need and call super.
 */
public class InputWatcher implements TextWatcher {
    protected final TextView input;

    public InputWatcher(TextView input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder kept = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isSurrogate(s.charAt(i))) {
                kept.append(s.charAt(i));
            }
        }
        // Replacing calls the watchers again, with nothing left to remove.
        if (kept.length() != s.length()) {
            s.replace(0, s.length(), kept);
        }
    }
}
