/*
 * Paints a gradient from translucent black to transparent along the given orientation; the screens
 * below pin it beneath their app bars through its fixed id.
 */
package com.quasavio.ee.ui.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.quasavio.ee.R;

public class ShadowView extends View {

    public ShadowView(Context context, GradientDrawable.Orientation orientation) {
        super(context);
        setId(R.id.v_shadow);
        setBackgroundDrawable(new GradientDrawable(orientation, new int[]{0x33000000, 0x00000000}));
    }
}
