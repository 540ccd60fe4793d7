/*
 * Text watcher that removes every non-digit character, e.g. "+1 (555)" becomes "1555".
 */
package com.quasavio.ee.ui.common;

import android.text.Editable;

public class PhoneTextWatcher extends TextWatcherAdapter {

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
            // Set before replace(), which re-invokes this watcher; the nested call returns early,
            // and the flag is cleared once the digits-only text is in place.
            selfChange = true;
            s.replace(0, s.length(), sb.toString());
            selfChange = false;
        }
    }
}
