/*
 * Builds one drawer row in code: a black semibold label on the left and a grey medium-weight
 * version label to its right, both with 12dp text. The row's background is the resource returned
 * by Util.getSelectableItemBackgroundId. Both labels are added as children first, and then a
 * ConstraintSet cloned from them positions the labels.
 */
package com.quasavio.ee.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quasavio.ee.R;
import com.quasavio.ee.ui.util.Util;

import java.util.Locale;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratMedium;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratSemiBold;
import static com.quasavio.ee.util.UIUtils.dp;

public class LegalNavigationViewCell extends ConstraintLayout {

    public final AppCompatTextView legal;
    public final AppCompatTextView version;

    public LegalNavigationViewCell(Context context) {
        super(context);
        setBackgroundResource(Util.getSelectableItemBackgroundId(context));

        legal = new AppCompatTextView(context);
        // The ids only have to be unique among this cell's own children, because the ConstraintSet
        // below finds views by id inside this layout.
        legal.setId(R.id.tv_title);
        legal.setTextColor(Color.BLACK);
        legal.setText(R.string.nav_drawer_item_legal);
        legal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        legal.setTypeface(fontMontserratSemiBold(context));
        addView(legal, new ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        version = new AppCompatTextView(context);
        version.setId(R.id.tv_subtitle);
        version.setTextColor(Color.argb(255, 165, 165, 165));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        version.setTypeface(fontMontserratMedium(context));
        // The version is a fixed literal, so the label reads "v.3.26.0". Locale.US keeps the
        // formatting the same whatever the device locale is.
        version.setText(String.format(Locale.US, "v.%s", "3.26.0"));
        addView(version, new ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the children that exist at this point, so it must come after both addView
        // calls. A view added later would have no entry in the set.
        constraintSet.clone(this);
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(24));
        // With top and bottom both tied to the parent, the label is centred vertically in the 60dp
        // height that MainNavigationView gives this row.
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The subtitle is tied to the title's end and also to the parent's end while its width
        // wraps its content, so it sits centred in the space to the right of the title.
        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.START, R.id.tv_title, ConstraintSet.END);
        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.tv_subtitle, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }
}
