/*
 * Text watcher that keeps only letters and whitespace and upper-cases a lowercase letter at the
 * very start.
 */
package com.quasavio.ee.ui.common;

import android.text.Editable;

public class NameTextWatcher extends TextWatcherAdapter {

    private boolean selfChange = false;

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        boolean omit = false;
        // i counts every original character, dropped ones included, so "1bob" becomes "bob" with
        // no capital, while "bob" becomes "Bob".
        int i = 0;
        for (char c : s.toString().toCharArray()) {
            if (Character.isLetter(c) || Character.isWhitespace(c)) {
                if (i == 0 && Character.isLowerCase(c)) {
                    sb.append(Character.toUpperCase(c));
                    omit = true;
                } else {
                    sb.append(c);
                }
            }
            i++;
        }

        // omit marks a capitalised first letter, which keeps the length unchanged but still needs
        // a rewrite.
        if (sb.length() != s.length() || omit) {
            selfChange = true;
            s.replace(0, s.length(), sb.toString());
            selfChange = false;
        }
    }
}
