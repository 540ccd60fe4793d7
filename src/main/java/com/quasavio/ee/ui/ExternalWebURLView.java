/*
 * Full-screen layout that stacks an app bar over a WebView inside a ConstraintLayout, with both
 * exposed as public fields so the owning code can load pages and set up the bar. The constructor
 * adds both children with ids, then clones the constraints from them and pins the web view below
 * the bar. The two composition methods only forward to the app bar.
 */
package com.quasavio.ee.ui;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quasavio.ee.R;
import com.quasavio.ee.ui.common.AppBarView;
import com.quasavio.ee.util.UIUtils;

public class ExternalWebURLView extends ConstraintLayout {

    public final AppBarView appBar;

    public final WebView webView;

    public ExternalWebURLView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        webView = new WebView(context);
        webView.setId(R.id.web_view);
        webView.setBackgroundColor(Color.WHITE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        addView(webView, layoutParams);

        // Added after the web view, so the bar is drawn on top of it.
        appBar = new AppBarView(context);
        appBar.setId(R.id.app_bar);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dp(68));
        addView(appBar, layoutParams);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(R.id.app_bar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.web_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // The 68dp top margin matches the app bar height set above, so the page starts right under
        // the bar; change both together.
        constraintSet.connect(R.id.web_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, UIUtils.dp(68));
        constraintSet.connect(R.id.web_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.web_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    public void createCompositions() {
        appBar.createCompositions();
    }

    public void disposeCompositions() {
        appBar.disposeCompositions();
    }
}
