/*
 * Builds one tappable row of the country picker: the country name on the start side and, when
 * showPhoneCodes is set, its code prefixed with "+" on the end side. It keeps the Country it was
 * built from, so CountriesView.onClick can read it back after a tap, finding rows by their shared
 * country_cell id.
 */
package com.quasavio.ee.ui.common.countries;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quasavio.ee.R;
import com.quasavio.ee.ui.util.Util;
import com.quasavio.ee.util.UIUtils;

public class CountryCell extends ConstraintLayout {

    final AppCompatTextView tvName;
    final AppCompatTextView tvCode;
    /**
     * Read by CountriesView.onClick when this row is tapped.
     */
    final Country country;

    public CountryCell(Context context, Country country, boolean showPhoneCodes) {
        super(context);
        this.country = country;

        setId(R.id.country_cell);
        setBackgroundResource(Util.getSelectableItemBackgroundId(context));

        tvName = new AppCompatTextView(context);
        tvName.setId(R.id.tv_title);
        tvName.setMaxLines(1);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvName.setGravity(Gravity.START);
        // Long names stay on one line and are cut with an ellipsis at the end, so the row keeps
        // the fixed height its parent gives it.
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setTextColor(0xff000000);
        tvName.setText(country.name);
        addView(tvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT));

        tvCode = new AppCompatTextView(context);
        // Without this flag the code view is built but never added, so the row shows only the
        // name.
        if (showPhoneCodes) {
            tvCode.setId(R.id.tv_subtitle);
            tvCode.setMaxLines(1);
            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvCode.setGravity(Gravity.END);
            tvCode.setTextColor(0xff000000);
            // Forces left-to-right so the "+" stays in front of the digits in right-to-left
            // locales; a code of "44" reads "+44".
            tvCode.setTextDirection(View.TEXT_DIRECTION_LTR);
            tvCode.setText("+" + country.code);
            addView(tvCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        ConstraintSet cs = new ConstraintSet();
        cs.clone(this);
        // The name starts 72dp from the start edge, the same inset as the search field, and ends
        // 10dp before the code.
        cs.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(72));
        cs.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.tv_title, ConstraintSet.END, R.id.tv_subtitle, ConstraintSet.START, UIUtils.dp(10));
        cs.connect(R.id.tv_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.tv_subtitle, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.tv_subtitle, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(28));
        cs.connect(R.id.tv_subtitle, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.applyTo(this);
    }

}
