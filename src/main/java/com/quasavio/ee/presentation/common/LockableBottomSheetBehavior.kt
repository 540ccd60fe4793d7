package com.quasavio.ee.presentation.common

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

fun <T : View> BottomSheetBehavior<T>.isExpanded() =
    state == BottomSheetBehavior.STATE_EXPANDED

/**
 * The sheet may pass through STATE_SETTLING, so isExpanded() right after this call can still be
 * false.
 */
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
 * Any state not listed maps to "UNKNOWN" instead of failing.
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
