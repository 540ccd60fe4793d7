/*
 * Builds one drawer menu row in code. The row holds a single-line black title, a 1dp light divider
 * along the bottom, and two red badges: a count pill and a 6dp dot, both starting INVISIBLE. All
 * children are added first, then a ConstraintSet cloned from them places the title between a 24dp
 * start margin and a 16dp end margin. The same set stretches the divider across the bottom edge
 * and centres the dot over the count badge near the end of the row. Callers show a badge by
 * changing its visibility, and for the count badge they also set its text.
 */
package com.quasavio.ee.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quasavio.ee.R;
import com.quasavio.ee.ui.util.Util;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratSemiBold;
import static com.quasavio.ee.presentation.ViewExtensionsKt.shapeDrawable;
import static com.quasavio.ee.util.UIUtils.dp;

public class NavigationViewCell extends ConstraintLayout {

    public final AppCompatTextView title;
    public final View divider;
    public final TextView countBadge;
    public final View simpleBadge;

    public NavigationViewCell(Context context) {
        super(context);
        setBackgroundResource(Util.getSelectableItemBackgroundId(context));

        title = new AppCompatTextView(context);
        title.setId(R.id.tv_title);
        // The title is limited to one line, so a long title never makes the row taller than the
        // 56dp its parent gives it.
        title.setMaxLines(1);
        title.setGravity(Gravity.START);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        title.setTypeface(fontMontserratSemiBold(context));
        // A width of 0 means match constraints: the title spans from 24dp after the start to 16dp
        // before the end instead of wrapping its text.
        addView(title, new LayoutParams(0, WRAP_CONTENT));

        divider = new View(context);
        divider.setId(R.id.divider);
        divider.setBackgroundColor(Color.argb(255, 247, 247, 247));
        // A zero width with both ends tied to the parent stretches the 1dp divider across the full
        // row.
        addView(divider, new LayoutParams(0, dp(1)));

        countBadge = new TextView(context);
        countBadge.setId(R.id.v1);
        countBadge.setTextColor(Color.WHITE);
        countBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        countBadge.setTypeface(fontMontserratSemiBold(context));
        countBadge.setPadding(dp(6), dp(2), dp(6), dp(2));
        countBadge.setBackground(shapeDrawable(Color.RED, dp(16)));
        // INVISIBLE still measures and places the view, unlike GONE. So the count badge keeps its
        // size and position while hidden, and the dot anchored to it keeps its place too.
        countBadge.setVisibility(View.INVISIBLE);
        addView(countBadge, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        simpleBadge = new View(context);
        simpleBadge.setId(R.id.v2);
        simpleBadge.setBackground(shapeDrawable(Color.RED, dp(6)));
        simpleBadge.setVisibility(View.INVISIBLE);
        addView(simpleBadge, new LayoutParams(dp(6), dp(6)));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(24));
        // Tying the top and bottom to the parent centres the title vertically in the row.
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(16));
        constraintSet.connect(R.id.tv_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.divider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.divider, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.divider, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The count badge is centred vertically and sits 16dp from the end, the same end margin as
        // the title.
        constraintSet.connect(R.id.v1, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.v1, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(16));
        constraintSet.connect(R.id.v1, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // All four sides of v2 are tied to the matching sides of v1, which centres the 6dp dot on
        // the count badge whatever the badge's size.
        constraintSet.connect(R.id.v2, ConstraintSet.START, R.id.v1, ConstraintSet.START);
        constraintSet.connect(R.id.v2, ConstraintSet.TOP, R.id.v1, ConstraintSet.TOP);
        constraintSet.connect(R.id.v2, ConstraintSet.END, R.id.v1, ConstraintSet.END);
        constraintSet.connect(R.id.v2, ConstraintSet.BOTTOM, R.id.v1, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }
}
