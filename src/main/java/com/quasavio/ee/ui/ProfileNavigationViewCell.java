/*
 * Builds the drawer's profile header in code. It holds a 60dp rounded image, which starts with a
 * placeholder drawable, and a single-line title to its right, on a light grey background.
 * MainNavigationView lets this cell wrap its height, so the icon's 44dp top and bottom margins set
 * the header's height. The title is centred vertically beside the icon. Callers change the picture
 * and the text through the two public fields.
 */
package com.quasavio.ee.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasavio.ee.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratSemiBold;
import static com.quasavio.ee.util.UIUtils.dp;

public class ProfileNavigationViewCell extends ConstraintLayout {

    public final RoundedImageView icon;
    public final AppCompatTextView title;

    public ProfileNavigationViewCell(Context context) {
        super(context);
        setBackgroundColor(Color.argb(255, 245, 245, 245));

        icon = new RoundedImageView(context);
        icon.setId(R.id.iv_icon);
        icon.setCornerRadius(dp(60));
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder stays visible until a caller sets another image on icon.
        icon.setImageResource(R.drawable.driverplh);
        addView(icon, new ConstraintLayout.LayoutParams(dp(60), dp(60)));

        title = new AppCompatTextView(context);
        title.setId(R.id.tv_title);
        title.setMaxLines(1);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.START);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        title.setTypeface(fontMontserratSemiBold(context));
        // A width of 0 lets the title fill the space from 12dp after the icon to 12dp before the
        // parent's end, and the single-line limit keeps it to one line within that width.
        addView(title, new ConstraintLayout.LayoutParams(0, WRAP_CONTENT));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(R.id.iv_icon, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(24));
        constraintSet.connect(R.id.iv_icon, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dp(44));
        // With the parent wrapping its height, the header is 44 + 60 + 44 = 148dp tall, and the
        // icon sits 24dp in from the start.
        constraintSet.connect(R.id.iv_icon, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dp(44));
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, R.id.iv_icon, ConstraintSet.END, dp(12));
        constraintSet.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(12));
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }
}
