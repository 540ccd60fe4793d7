/*
 * Shows a white panel with a title, a subtitle, one tappable row per cancel reason from
 * CancelReasons with thin dividers between rows, and a close button. Every row sends its click to
 * this view's onClick, which passes that row's CancelReason to the ClickCallback given at
 * construction. The close button removes the panel from its parent. All positions come from one
 * ConstraintSet applied after every child is added.
 */
package com.quasavio.ee.ui.task.reasons;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.quasavio.ee.R;
import com.quasavio.ee.models.CancelReason;
import com.quasavio.ee.ui.util.CancelReasons;
import com.quasavio.ee.ui.util.Util;
import com.quasavio.ee.util.UIUtils;

import java.util.List;

public class CancelReasonsView extends ConstraintLayout implements View.OnClickListener {

    /**
     * May be null; onClick checks it before each use.
     */
    private ClickCallback clickCallback;

    public interface ClickCallback {
        void onReasonClick(CancelReason reason);
    }

    public CancelReasonsView(Context context, ClickCallback clickCallback) {
        super(context);
        this.clickCallback = clickCallback;
        setId(R.id.v_cancel_reasons);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        
        AppCompatTextView tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tv_title);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvTitle.setText(com.quasavio.ee.core_ui.R.string.cancel_task_title);
        tvTitle.setAllCaps(true);
        addView(tvTitle, new LayoutParams(-2, -2));

        AppCompatTextView tvSubtitle = new AppCompatTextView(context);
        tvSubtitle.setId(R.id.tv_subtitle);
        tvSubtitle.setGravity(Gravity.CENTER);
        tvSubtitle.setTextSize(15);
        tvSubtitle.setTextColor(Color.parseColor("#858585"));
        tvSubtitle.setText(com.quasavio.ee.core_ui.R.string.cancel_task_subtitle);
        addView(tvSubtitle, new LayoutParams(-2, -2));

        LinearLayout llReasons = new LinearLayout(context);
        llReasons.setOrientation(LinearLayout.VERTICAL);
        llReasons.setId(R.id.ll_reasons);
        // asList builds a new list on each call; its order is the order of the rows.
        List<CancelReason> reasons = CancelReasons.asList();
        for (int i = 0; i < reasons.size(); i++) {
            CancelReasonCell cell = new CancelReasonCell(context, reasons.get(i));
            // All rows share this view as their listener, so onClick tells them apart only through
            // each cell's reason field.
            cell.setOnClickListener(this);
            llReasons.addView(cell, new LinearLayout.LayoutParams(-1, -2));
            // Dividers go only between rows: with six reasons, i runs 0 to 5 and rows 0 to 4 are
            // each followed by a divider, five in all.
            if (i < reasons.size() - 1) {
                addDivider(llReasons);
            }
        }
        addView(llReasons, new LayoutParams(-1, -2));

        AppCompatImageView ivClose = new AppCompatImageView(context);
        ivClose.setId(R.id.iv_close);
        ivClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivClose.setImageResource(R.drawable.ico_x);
        ivClose.setBackgroundResource(Util.getSelectableItemBackgroundBorderlessId(context));
        ivClose.setPadding(UIUtils.dp(20), UIUtils.dp(20), UIUtils.dp(20), UIUtils.dp(20));
        addView(ivClose, new LayoutParams(-2, -2));
        ivClose.setOnClickListener(v -> {
            // Once removed, the panel has no parent, so a second tap does nothing.
            if (getParent() == null) return;
            ((ViewGroup)getParent()).removeView(this);
        });

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // With its top on the parent and its bottom on the list's top, the title is centred in the
        // space above the list.
        constraintSet.connect(R.id.tv_title, ConstraintSet.BOTTOM, R.id.ll_reasons, ConstraintSet.TOP);

        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // The subtitle sits directly under the title, centred horizontally, with no bottom
        // constraint.
        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // The list is tied to the parent on all four sides, so it is centred in the panel and the
        // title and close button take their places from it.
        constraintSet.connect(R.id.ll_reasons, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.ll_reasons, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.ll_reasons, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.ll_reasons, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        constraintSet.connect(R.id.iv_close, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // With its top on the list and its bottom on the parent, the close button is centred in
        // the space below the list.
        constraintSet.connect(R.id.iv_close, ConstraintSet.TOP, R.id.ll_reasons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.iv_close, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.iv_close, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.applyTo(this);
    }

    @Override
    public void onClick(View v) {
        // Only reason cells lead to the callback; clicks from other views are ignored.
        if (v instanceof CancelReasonCell) {
            if (clickCallback != null) clickCallback.onReasonClick(((CancelReasonCell)v).reason);
        }
    }

    private void addDivider(LinearLayout llReasons) {
        View v = new View(getContext());
        v.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(-1, UIUtils.dp(1));
        // The 72dp margins match the name's inset in CancelReasonCell, so dividers run under the
        // names and not under the icons.
        lpDivider.setMarginStart(UIUtils.dp(72));
        lpDivider.setMarginEnd(UIUtils.dp(72));
        llReasons.addView(v, lpDivider);
    }
}
