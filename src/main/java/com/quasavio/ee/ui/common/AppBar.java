package com.quasavio.ee.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.quasavio.ee.R;

import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratSemiBold;

/**
 * Plain white top bar with a centred title. It carries the id R.id.app_bar, so the screens that
 * host it constrain their other children against that id.
 */
public class AppBar extends FrameLayout {

    public final AppCompatTextView tvTitle;

    public AppBar(Context context) {
        super(context);
        setId(R.id.app_bar);
        setBackgroundColor(Color.WHITE);

        tvTitle = new AppCompatTextView(context);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTypeface(fontMontserratSemiBold(context));
        tvTitle.setSingleLine(true);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
