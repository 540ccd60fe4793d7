/*
 * Text watcher that strips every non-digit from an editable field, e.g. turning "12-34" into
 * "1234".
 */
package com.quasavio.ee.ui.common;

import android.text.Editable;

public class ActivationPinTextWatcher extends TextWatcherAdapter {

    private boolean selfChange = false;

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        boolean omit = false;
        for (char c : s.toString().toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            } else {
                omit = true;
            }
        }

        if (sb.length() != s.length() || omit) {
            // replace() fires afterTextChanged again on this watcher; the flag makes that nested
            // call return at once instead of reprocessing.
            selfChange = true;
            s.replace(0, s.length(), sb.toString());
            selfChange = false;
        }
    }
}
