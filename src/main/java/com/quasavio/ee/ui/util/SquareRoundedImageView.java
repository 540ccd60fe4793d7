/*
 * A RoundedImageView that always measures as a square whose side is the width its parent offered.
 */
package com.quasavio.ee.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;

public class SquareRoundedImageView extends RoundedImageView {

    public SquareRoundedImageView(Context context) {
        super(context);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is read from the width spec whatever its mode, and the height super measured is
        // replaced by it.
        int side = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(side, side);
    }
}
