/*
 * A FrameLayout that watches the touches passing down to its children and reports the start and
 * end of a drag to a listener, without consuming any event.
 */
package com.quasavio.ee.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public interface OnDragListener {
        void onDragStarted();
        void onDragStopped();
    }

    private OnDragListener mListener;

    public TouchableWrapper(Context context) {
        this(context, null);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only moves more than 60px from both side edges count: with a width of 1080, x
                // must be between 60 and 1020. onDragStarted fires on every such move event, not
                // once per drag.
                if (ev.getX(0) > 60 && ev.getX(0) < getWidth() - 60) {
                    if (mListener != null)
                        mListener.onDragStarted();
                }
                break;
            // Only ACTION_UP reports a stop; other actions produce no callback.
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.onDragStopped();
                break;
        }
        // Returning super's result leaves event delivery to the children unchanged.
        return super.onInterceptTouchEvent(ev);
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }
}
