/*
 * A clickable row for one cancel reason: an icon at the start and a single-line, auto-sized name
 * centred across the row. The reason is kept in a public field, so a shared click listener can
 * tell which reason the row stands for.
 */
package com.quasavio.ee.ui.task.reasons;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.quasavio.ee.R;
import com.quasavio.ee.models.CancelReason;
import com.quasavio.ee.ui.util.Util;
import com.quasavio.ee.util.UIUtils;

public class CancelReasonCell extends ConstraintLayout {

    /**
     * Read by CancelReasonsView.onClick to pass the tapped reason to its callback.
     */
    public final CancelReason reason;

    public CancelReasonCell(Context context, CancelReason reason) {
        super(context);
        this.reason = reason;

        // The theme's selectableItemBackground gives the row touch feedback; it is resolved by
        // Util.getSelectableItemBackgroundId.
        setBackgroundResource(Util.getSelectableItemBackgroundId(context));

        AppCompatImageView ivIcon = new AppCompatImageView(context);
        ivIcon.setId(R.id.iv_icon);
        ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // -1 means no icon: the image view is still added empty and still takes its 43dp minimum
        // width.
        if (reason.iconResId != -1) ivIcon.setImageResource(reason.iconResId);
        ivIcon.setMinimumWidth(UIUtils.dp(43));
        addView(ivIcon, new LayoutParams(-2, -2));

        AppCompatTextView tvName = new AppCompatTextView(context);
        tvName.setId(R.id.tv_name);
        tvName.setGravity(Gravity.CENTER);
        tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvName.setText(reason.nameResId);
        tvName.setSingleLine();
        // The name shrinks in 1sp steps from 18sp down to 12sp so it fits on its single line.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvName, 12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        // The fixed 56dp height sets the row height, and the icon is centred vertically against
        // it.
        addView(tvName, new LayoutParams(-1, UIUtils.dp(56)));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        
        constraintSet.connect(R.id.iv_icon, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(16));
        constraintSet.connect(R.id.iv_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.iv_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // The 72dp inset on both sides keeps the name clear of the icon, which reaches 16dp + 43dp
        // = 59dp, and keeps the name centred in the row.
        constraintSet.connect(R.id.tv_name, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(72));
        constraintSet.connect(R.id.tv_name, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_name, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(72));
        constraintSet.connect(R.id.tv_name, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        
        constraintSet.applyTo(this);
    }
}
