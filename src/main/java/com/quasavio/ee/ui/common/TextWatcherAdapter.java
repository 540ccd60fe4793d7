package com.quasavio.ee.ui.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * No-op watcher, so a subclass overrides only the method it needs.
 */
public class TextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
