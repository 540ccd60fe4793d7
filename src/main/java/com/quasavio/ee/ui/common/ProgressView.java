/*
 * Semi-transparent overlay with a centred indeterminate spinner. It starts hidden and is shown or
 * hidden by toggling visibility, so the spinner animates only while the overlay is visible.
 */
package com.quasavio.ee.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.quasavio.ee.R;
import com.quasavio.ee.util.UIUtils;

public class ProgressView extends FrameLayout {

    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;

    public ProgressView(@NonNull Context context) {
        this(context, STYLE_DARK);
    }

    public ProgressView(@NonNull Context context, int style) {
        super(context);
        setId(R.id.v_progress);
        // Clickable and focusable so that, while shown, touches and focus stop here instead of
        // reaching the views underneath.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Only STYLE_LIGHT gives white; any other value, such as 5, gives black.
        setBackgroundColor(style == STYLE_LIGHT ? Color.WHITE : Color.BLACK);
        // Alpha applies to the whole view, so the spinner is dimmed along with the background.
        setAlpha(0.6f);
        setVisibility(GONE);
        ViewCompat.setElevation(this, UIUtils.dp(3f));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(UIUtils.dp(40f), UIUtils.dp(40f));
        layoutParams.gravity = Gravity.CENTER;
        addView(progressBar, layoutParams);
    }

    public void startAnimating() {
        setVisibility(VISIBLE);
    }

    public void stopAnimating() {
        setVisibility(GONE);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }
}
