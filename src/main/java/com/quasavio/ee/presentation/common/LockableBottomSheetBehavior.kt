/*
 * Extends the material bottom sheet behavior with a flag that gates user gestures, and adds
 * extension helpers that read, assign or name the sheet's state. The flag is checked on every
 * touch and nested-scroll callback, so changing it takes effect from the next event. Each helper
 * only compares or assigns the behavior's state constant.
 */
package com.quasavio.ee.presentation.common

import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * BottomSheetBehavior whose user dragging can be switched off. While locked, touches and nested
 * scrolls pass through to the sheet's content; state changes made in code still apply.
 */
class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V>() {

    /**
     * Starts true, so a new behavior acts like the stock one until setAllowUserDragging(false) is
     * called.
     */
    private var allowUserDragging = true

    fun setAllowUserDragging(allow: Boolean) {
        allowUserDragging = allow
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        // Short-circuits: while locked, super is never called, so the behavior neither intercepts
        // nor tracks the gesture, and the event goes on to the children.
        return allowUserDragging && super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        // Same gate as interception: while locked, super is not called and false is returned, so
        // no drag of the sheet starts.
        return allowUserDragging && super.onTouchEvent(parent, child, event)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Returning false declines the nested scroll, so scrolling content inside a locked sheet
        // no longer moves the sheet.
        return allowUserDragging && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }
}

fun <T : View> BottomSheetBehavior<T>.isExpanded() =
    state == BottomSheetBehavior.STATE_EXPANDED

fun <T : View> BottomSheetBehavior<T>.expand() {
    state = BottomSheetBehavior.STATE_EXPANDED
}

fun <T : View> BottomSheetBehavior<T>.isSettling() =
    state == BottomSheetBehavior.STATE_SETTLING

fun <T : View> BottomSheetBehavior<T>.isCollapsed() =
    state == BottomSheetBehavior.STATE_COLLAPSED

fun <T : View> BottomSheetBehavior<T>.collapse() {
    state = BottomSheetBehavior.STATE_COLLAPSED
}

fun <T : View> BottomSheetBehavior<T>.isHidden() =
    state == BottomSheetBehavior.STATE_HIDDEN

fun <T : View> BottomSheetBehavior<T>.hide() {
    state = BottomSheetBehavior.STATE_HIDDEN
}

fun <T : View> BottomSheetBehavior<T>.getReadableState() =
    readableBottomSheetState(state)

/**
 * Turns a state constant into a readable label. Any value not listed, for example a constant from
 * a later library state, yields UNKNOWN rather than failing.
 */
fun readableBottomSheetState(state: Int) = when (state) {
    BottomSheetBehavior.STATE_DRAGGING ->  "DRAGGING"
    BottomSheetBehavior.STATE_SETTLING ->  "SETTLING"
    BottomSheetBehavior.STATE_EXPANDED ->  "EXPANDED"
    BottomSheetBehavior.STATE_COLLAPSED ->  "COLLAPSED"
    BottomSheetBehavior.STATE_HIDDEN ->  "HIDDEN"
    BottomSheetBehavior.STATE_HALF_EXPANDED -> "HALF_EXPANDED"
    else -> "UNKNOWN"
}
