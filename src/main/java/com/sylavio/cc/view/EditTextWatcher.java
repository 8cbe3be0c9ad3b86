package com.sylavio.cc.view;

import android.widget.TextView;

/**
 * The search boxes' name for InputWatcher.
 */
public class EditTextWatcher extends InputWatcher {

    public EditTextWatcher(TextView input) {
        super(input);
    }
}
