/*
 * A full-screen white card that stacks a drag handle, a driver list, a back-to-top button, a
 * loading shimmer, a cancel button and a progress view, with a coordinator on top hosting a
 * details cell as a bottom sheet. Child order sets drawing order, so later views cover earlier
 * ones. applyOffset morphs the card between a narrow, rounded state at offset 0 and a full-width
 * state at offset 1 by changing its side margins, the list's top margin and the corner radius.
 */
package com.quasavio.ee.presentation.drivers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quasavio.ee.R
import com.quasavio.ee.presentation.RoundCornersMode
import com.quasavio.ee.presentation.applyCardStyle
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.setInvisible
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.presentation.common.BackToTopButton
import com.quasavio.ee.presentation.common.LockableBottomSheetBehavior
import com.quasavio.ee.presentation.common.ProgressView
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Built only in code with a Context, so the XML-inflation constructor is not provided.
 */
@SuppressLint("ViewConstructor")
class DriversView(context: Context) : CardView(context) {

    companion object {

        /**
         * Converted from dp to whole pixels once, when the companion object is initialised.
         */
        val LIST_TOP_MARGIN_MIN = 6f.dp
        val DRAG_HANDLE_HEIGHT = 5f.dp
        /**
         * Used both as the shimmer's top margin and as the list's top margin at offset 1.
         */
        val LIST_TOP_MARGIN_MAX = 75f.dp
        val CLOSE_BTN_LEFT_MARGIN = 23f.dp
    }

    val dragger = View(context).apply {
        id = R.id.v3
        setBackgroundCompat(shapeDrawable(Colors.PULL_BAR_HANDLE, 100f.dpf))
    }

    val cancelRequest = Button(context).apply {
        id = R.id.btn2; isAllCaps = false; setText(2131886170)
        gravity = Gravity.CENTER_VERTICAL; typeface = fontFiraSansMedium3(context); setTextColor(Color.argb(255, 255, 0, 0))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        setPadding(10f.dp, 0, 37f.dp, 0)
        compoundDrawablePadding = 20f.dp
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_red_18dp, 0, 0, 0)
        setBackgroundCompat(shapeDrawable(Color.WHITE, 28f.dpf))
        setElevationCompat(2f.dpf)
        setInvisible(true)
    }

    val recyclerView = RecyclerView(context).apply {
        id = R.id.rv_items
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context)
    }

    val toTopButton = BackToTopButton(context).apply {
        id = R.id.btn3
    }

    val shimmer = DriversShimmerView(context).apply {
        id = R.id.v1
        hide(false)
    }

    val coordinator = CoordinatorLayout(context).apply {
        id = R.id.v2
        setInvisible(true)
    }

    val detailsDimView = View(context).apply {
        setBackgroundColor(Color.argb(0xff, 0xef, 0xef, 0xef))
        alpha = 0f
    }

    val detailsCell = DriversViewDetailsCell(context).apply {
        applyCardStyle(RoundCornersMode.TOP, 23f.dpf)
        setElevationCompat(2f.dpf)
    }

    val defaultLoader = ProgressView(context)

    init {
        // -1 is MATCH_PARENT; applyOffset later edits these same params to set the side margins.
        layoutParams = FrameLayout.LayoutParams(-1, -1)
        radius = 42f.dpf
        setCardBackgroundColor(Color.WHITE)

        addView(dragger, FrameLayout.LayoutParams(50f.dp, DRAG_HANDLE_HEIGHT).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            topMargin = LIST_TOP_MARGIN_MIN
        })

        addView(recyclerView, FrameLayout.LayoutParams(-1, -1).apply {
            // Puts the list below the handle with a LIST_TOP_MARGIN_MIN gap above and below it: 6
            // + 5 + 6 = 17dp.
            topMargin = LIST_TOP_MARGIN_MIN * 2 + DRAG_HANDLE_HEIGHT
        })

        addView(toTopButton, FrameLayout.LayoutParams(BackToTopButton.SIZE, BackToTopButton.SIZE).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            marginEnd = BackToTopButton.RIGHT_MARGIN
            bottomMargin = BackToTopButton.BOTTOM_MARGIN
        })

        addView(shimmer, FrameLayout.LayoutParams(-1, -1).apply {
            topMargin = LIST_TOP_MARGIN_MAX
        })

        // Added after the list and shimmer so the details sheet and its dim layer draw above them;
        // it starts invisible.
        addView(coordinator, FrameLayout.LayoutParams(-1, -1))

        addView(cancelRequest, FrameLayout.LayoutParams(WRAP_CONTENT, 28f.dp).apply {
            marginStart = CLOSE_BTN_LEFT_MARGIN
            topMargin = 23.5f.dp
        })
        // Added last, so the loader covers every other child.
        addView(defaultLoader, FrameLayout.LayoutParams(-1, -1))

        coordinator.addView(detailsDimView, CoordinatorLayout.LayoutParams(-1, -1))
        coordinator.addView(
            detailsCell,
            CoordinatorLayout.LayoutParams(-1, WRAP_CONTENT).also {
                // The behavior must sit in the CoordinatorLayout params, because
                // BottomSheetBehavior.from looks it up there when detailsBehavior is initialised.
                it.behavior = LockableBottomSheetBehavior<DriversViewDetailsCell>()
            }
        )
    }

    // Resolved only after detailsCell has been attached to the coordinator with its behavior
    @Suppress("UNCHECKED_CAST")
    val detailsBehavior = (BottomSheetBehavior.from(detailsCell) as LockableBottomSheetBehavior<DriversViewDetailsCell>).apply {
        // With hideable set and collapsed skipped, the sheet starts hidden and leaves the expanded
        // state without stopping at collapsed.
        isHideable = true
        skipCollapsed = true
        state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun applyOffset(offset: Float) {
        // Worked example: at offset 1 this gives 75dp; at offset 0 the product is 0, so the floor
        // of 17dp applies and the list stays clear of the handle.
        val listTopMargin = (LIST_TOP_MARGIN_MAX * offset).roundToInt().coerceAtLeast(LIST_TOP_MARGIN_MIN * 2 + DRAG_HANDLE_HEIGHT)

        // At offset 0 each side margin is half the screen width minus the photo width plus 12dp,
        // so the card narrows to the photo width with 6dp on each side. At offset 1 both margins
        // are 0.
        val sideMargin = ((1f - offset) * ((Device.screenWidth() - (DriversViewCell.CAR_PHOTO_WIDTH + LIST_TOP_MARGIN_MIN * 2)) / 2)).roundToInt()

        (layoutParams as FrameLayout.LayoutParams).let {
            it.marginStart = sideMargin
            it.marginEnd = sideMargin
            // Assigning the params back triggers a new layout, so the changed margins take effect.
            layoutParams = it
        }

        (recyclerView.layoutParams as FrameLayout.LayoutParams).topMargin = listTopMargin
        recyclerView.layoutParams = recyclerView.layoutParams
        // Goes from 30dp at offset 0 down to 0 at offset 1, but never below 1px.
        radius = (30f.dpf * (1 - offset)).coerceAtLeast(1f)
    }

    /**
     * Forwards straight to detailsCell; disposeCompositions below forwards the matching teardown.
     */
    fun createCompositions() {
        detailsCell.createCompositions()
    }

    fun disposeCompositions() {
        detailsCell.disposeCompositions()
    }
}
