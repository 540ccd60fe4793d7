/*
 * Draws a loading spinner of three nested 270-degree arcs, each in its own color and each turning
 * at its own speed. A background thread, started when the view is attached, advances the start
 * angles every 20 ms and asks for a redraw through postInvalidate; detaching interrupts it. The
 * view is always a square of width pixels, 90dp unless a width of 10 or more is passed in.
 */
package com.quasavio.ee.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quasavio.ee.R;
import com.quasavio.ee.util.UIUtils;

public class LoaderView extends View {
    private static final int ARC_ANGLE = 270;

    /**
     * Set only while attached; initThread checks it so that a second thread is never started.
     */
    private Thread mThread = null;
    private int width;
    private int startAngle1 = 0, startAngle2 = 0, startAngle3 = 0;
    private RectF bounds1 = new RectF(), bounds2 = new RectF(), bounds3 = new RectF();
    private Paint paint = new Paint();
    private int color1, color2, color3;

    public LoaderView(Context context) {
        super(context);
        initialize(context);
    }

    public LoaderView(Context context, int width) {
        super(context);
        this.width = width;
        initialize(context);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        // Also covers the constructors that never set width, where it is still 0.
        if (width < 10) width = UIUtils.dp(90);
        int strokeWidth = UIUtils.dp(1.2f);
        int stroke_spacing = UIUtils.dp(4f);
        color1 = ContextCompat.getColor(context, R.color.loader_color_1);
        color2 = ContextCompat.getColor(context, R.color.loader_color_2);
        color3 = ContextCompat.getColor(context, R.color.loader_color_3);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Ring 1 is inset 2px, ring 2 one stroke plus spacing, and ring 3 twice that, so each ring
        // nests inside the one before it.
        int coord1 = 2;
        int coord2 = strokeWidth + stroke_spacing;
        int coord3 = coord2 * 2;
        bounds1.set(coord1, coord1, width-coord1, width-coord1);
        bounds2.set(coord2, coord2, width-coord2, width-coord2);
        bounds3.set(coord3, coord3, width-coord3, width-coord3);

        // The thread starts only once attached, in onAttachedToWindow.
    }

    private void initThread() {
        if (mThread != null) {
            return;
        }

        mThread = new Thread(() -> {
            try {
                // Runs until interrupted; an interrupt during sleep throws InterruptedException,
                // which ends the loop through the catch.
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(20);
                    increaseStartAngle();
                    // Unlike invalidate, postInvalidate may be called from this non-UI thread; it
                    // schedules onDraw on the UI thread.
                    postInvalidate();
                }
            } catch (InterruptedException e) {

            }
        });
        mThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mThread != null && !mThread.isInterrupted()) {
            mThread.interrupt();
            // Clearing the field lets a later attach start a fresh thread.
            mThread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure spec is ignored: the size is always width by width pixels.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color1);
        canvas.drawArc(bounds1, startAngle1, ARC_ANGLE, false, paint);
        paint.setColor(color2);
        canvas.drawArc(bounds2, startAngle2, ARC_ANGLE, false, paint);
        paint.setColor(color3);
        canvas.drawArc(bounds3, startAngle3, ARC_ANGLE, false, paint);
    }

    private void increaseStartAngle() {
        // At 2, 4 and 6 degrees per 20 ms tick, the rings turn at 100, 200 and 300 degrees per
        // second.
        startAngle1 += 2;
        startAngle2 += 4;
        startAngle3 += 6;
    }

}
