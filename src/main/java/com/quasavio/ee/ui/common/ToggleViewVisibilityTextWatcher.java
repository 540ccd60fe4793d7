/*
 * Text watcher that shows a given view when the text is non-empty and hides it with GONE when the
 * text is empty.
 */
package com.quasavio.ee.ui.common;

import android.text.Editable;
import android.view.View;

public class ToggleViewVisibilityTextWatcher extends TextWatcherAdapter {

    private View subject;

    public ToggleViewVisibilityTextWatcher(View subject) {
        this.subject = subject;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visibility is only set when it would change; an INVISIBLE view with empty text is
        // switched to GONE.
        if (s.length() > 0 && subject.getVisibility() != View.VISIBLE) {
            subject.setVisibility(View.VISIBLE);
        } else if (s.length() == 0 && subject.getVisibility() != View.GONE) {
            subject.setVisibility(View.GONE);
        }
    }
}
