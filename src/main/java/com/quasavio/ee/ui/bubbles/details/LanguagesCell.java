/*
 * Horizontal row of small icons on a white pill-shaped background. onDraw paints the pill, and
 * addAll replaces the icon children from a list of drawable resource ids.
 */
package com.quasavio.ee.ui.bubbles.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.quasavio.ee.util.UIUtils;

import java.util.List;

public class LanguagesCell extends LinearLayout {

    private Paint paint;

    public LanguagesCell(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // LinearLayout skips onDraw by default; without this the pill would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0) {
            // The pill is two end circles plus a rectangle between them; e.g. width 100 and height
            // 20 give radius 10, circles centred at x=10 and x=90, and a rectangle from 10 to 90.
            float radius = getHeight() / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
            canvas.drawRect(radius, 0f, getWidth() - radius, getHeight(), paint);
        }
    }

    public void addAll(List<Integer> drawables) {
        // Old icons are cleared first, so a null or empty list leaves the row empty.
        removeAllViews();
        if (drawables != null && !drawables.isEmpty()) {
            for (int i = 0; i < drawables.size(); i++) {
                AppCompatImageView imageView = new AppCompatImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(drawables.get(i));
                LinearLayout.LayoutParams lp = new LayoutParams(UIUtils.dp(14), UIUtils.dp(14));
                // Every icon after the first gets a 6dp gap before it, so the row has no leading
                // space.
                if (i > 0) {
                    lp.setMarginStart(UIUtils.dp(6));
                }

                addView(imageView, lp);
            }
        }

    }
}
