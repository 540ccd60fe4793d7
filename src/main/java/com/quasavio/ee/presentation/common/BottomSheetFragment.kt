package com.quasavio.ee.presentation.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.elevationCompat
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.util.getDpf

/**
 * Fragment whose view is a bottom sheet: makeView puts the content into a CoordinatorLayout with
 * a BottomSheetBehavior. isHideable, state and the callback may be set before the view exists;
 * they are applied when the sheet is made.
 */
abstract class BottomSheetFragment : BaseFragment() {

    private var behavior: BottomSheetBehavior<View>? = null
    private var callback: BottomSheetBehavior.BottomSheetCallback? = null
    private var pendingState = BottomSheetBehavior.STATE_COLLAPSED

    var isHideable: Boolean = false
        set(value) {
            field = value
            behavior?.isHideable = value
        }

    var state: Int
        get() = behavior?.state ?: pendingState
        set(value) {
            pendingState = value
            behavior?.state = value
        }

    val isExpanded: Boolean
        get() = state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Replaces the callback set before, if any.
     */
    fun setCallback(callback: BottomSheetBehavior.BottomSheetCallback?) {
        this.callback?.let { behavior?.removeBottomSheetCallback(it) }
        this.callback = callback
        callback?.let { behavior?.addBottomSheetCallback(it) }
    }

    /**
     * @param elevation the sheet's elevation in dp
     * @param skipCollapsed whether the sheet skips the collapsed state when it is hidden
     * @param maxHeightRatio the sheet's greatest height as a share of the container's height
     * @param peekHeight the collapsed sheet's visible height in pixels
     */
    protected fun makeView(
        inflater: LayoutInflater,
        content: View,
        elevation: Int,
        skipCollapsed: Boolean,
        maxHeightRatio: Float,
        peekHeight: Int,
    ): View {
        // The content may outlive an earlier view of this fragment, so it leaves its old sheet.
        content.removeFromParent()
        content.elevationCompat = getDpf(elevation.toFloat())

        val sheetBehavior = BottomSheetBehavior<View>().also {
            it.peekHeight = peekHeight
            it.skipCollapsed = skipCollapsed
            it.isHideable = isHideable
            it.state = pendingState
            callback?.let { cb -> it.addBottomSheetCallback(cb) }
        }
        behavior = sheetBehavior

        return CoordinatorLayout(inflater.context).apply {
            addView(content, CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { this.behavior = sheetBehavior })
            addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
                val maxHeight = ((bottom - top) * maxHeightRatio).toInt()
                if (maxHeight > 0 && sheetBehavior.maxHeight != maxHeight) {
                    sheetBehavior.maxHeight = maxHeight
                    content.requestLayout()
                }
            }
        }
    }

    override fun onDestroyView() {
        // Keeps the last resting state, so a new view opens the sheet as it was.
        behavior?.state
            ?.takeIf { it != BottomSheetBehavior.STATE_DRAGGING && it != BottomSheetBehavior.STATE_SETTLING }
            ?.let { pendingState = it }
        super.onDestroyView()
        behavior = null
    }
}
