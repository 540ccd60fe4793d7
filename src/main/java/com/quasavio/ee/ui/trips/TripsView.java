/*
 * Builds the saved-trips screen in code: an app bar with a title from resources, a shadow under
 * it, a pull-to-refresh list filling the rest, and a centred empty-state text that starts hidden.
 * All child views are public fields, so callers attach the adapter, handle refresh and toggle the
 * empty state; this class only builds and positions the views.
 */
package com.quasavio.ee.ui.trips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quasavio.ee.R;
import com.quasavio.ee.ui.common.AppBar;
import com.quasavio.ee.ui.common.ShadowView;
import com.quasavio.ee.util.UIUtils;

public class TripsView extends ConstraintLayout {

    public final SwipeRefreshLayout srl;
    public final RecyclerView rvItems;
    public final AppCompatTextView tvNoItems;
    public final AppBar appBar;
    public final ShadowView shadow;

    public TripsView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xffffffff);

        srl = new SwipeRefreshLayout(context);
        srl.setId(R.id.srl);
        rvItems = new RecyclerView(context);
        rvItems.setId(R.id.rv_items);
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // re-measuring itself on each change.
        rvItems.setHasFixedSize(true);
        rvItems.setLayoutManager(new LinearLayoutManager(context));
        srl.addView(rvItems, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 lets the constraints below stretch the refresh layout from the app bar's bottom
        // edge to the screen bottom.
        addView(srl, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        tvNoItems = new AppCompatTextView(context);
        tvNoItems.setId(R.id.tv_no_items);
        tvNoItems.setGravity(Gravity.CENTER);
        tvNoItems.setText(R.string.no_saved_trips);
        // Starts GONE; it is centred on the whole screen, not just the list area, because all four
        // of its anchors are the parent edges.
        tvNoItems.setVisibility(View.GONE);
        addView(tvNoItems, new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        appBar = new AppBar(context);
        appBar.tvTitle.setText(R.string.nav_drawer_item_trips);
        addView(appBar, new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp(56)));

        // Added after the list and the app bar, so it draws over the top of the list, whose top
        // edge is pinned to the same app-bar bottom.
        shadow = new ShadowView(context, GradientDrawable.Orientation.TOP_BOTTOM);
        addView(shadow, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp(3)));

        ConstraintSet cs = new ConstraintSet();
        cs.clone(this);
        cs.connect(R.id.app_bar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.v_shadow, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM);
        cs.connect(R.id.srl, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM);
        cs.connect(R.id.srl, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.tv_no_items, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        cs.connect(R.id.tv_no_items, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.tv_no_items, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        cs.connect(R.id.tv_no_items, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.applyTo(this);
    }
}
