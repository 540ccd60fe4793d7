/*
 * Builds a map marker view in code from three parts: a title label, a translucent backing view
 * `bg` that shows as a thin rim around the title, and a 22dp anchor image on the side and edge
 * chosen by a `Pointer`. The constructor adds these views and pins them with one `ConstraintSet`,
 * which is kept in a field. `addEtaCell` adds to that set and applies it again. `forPickup` and
 * `forDestination` style the view after it is built, choosing corner lists from the pointer. Once
 * the view is measured, `getAnchorX` and `getAnchorY` give the anchor's position as fractions of
 * the view's size.
 */
package com.quasavio.ee.presentation.common.mapmarker

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import com.quasavio.ee.R
import com.quasavio.ee.isRightToLeft
import com.quasavio.ee.presentation.Corner
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.dp
import com.quasavio.ee.util.dpf

/**
 * The layout is fixed in `init` from `pointer`, so a different pointer needs a new view.
 */
class AddressMarkerView constructor(
        context: Context,
        private val pointer: Pointer = Pointer.makeDefault()
) : ConstraintLayout(context) {

    companion object {
        @ColorInt
        private val SHADOW_COLOR = Colors.BLACK_20_TRANSPARENT

        @ColorInt
        private val TITLE_PICKUP_BG_COLOR = Color.WHITE

        @ColorInt
        private val TITLE_PICKUP_TEXT_COLOR = Colors.BRAND_PURPLE

        @ColorInt
        private val PICKUP_ETA_BG_COLOR = Color.WHITE

        @ColorInt
        private val TITLE_DESTINATION_BG_COLOR = Color.WHITE

        @ColorInt
        private val TITLE_DESTINATION_TEXT_COLOR = Colors.BRAND_RED

        /**
         * These are getters, so each access converts the dp value to pixels again.
         */
        private val CONTENT_LEFT_MARGIN get() = 6.5f.dp

        private val CONTENT_RIGHT_MARGIN get() = 6.5f.dp

        private val TITLE_BG_CORNER_RADIUS get() = 5f.dpf

        private val ANCHOR_SIZE get() = 22f.dp

        /**
         * With `addEta` the title shares its row with a `PickupEtaCell` at the start, so it takes
         * only the end-side corners. Without it the title fills the row and takes the same corners
         * as the shadow.
         */
        fun forPickup(
            context: Context,
            pointer: Pointer,
            addEta: Boolean = true
        ) =
                AddressMarkerView(context, pointer).apply {
                    if (addEta) {
                        // `PickupEtaCell` labels start white and are recolored to match the title
                        // text.
                        val pickupEtaCell =
                                PickupEtaCell(context).apply{
                                    value.setTextColor(TITLE_PICKUP_TEXT_COLOR)
                                    min.setTextColor(TITLE_PICKUP_TEXT_COLOR)
                                }.apply {
                            setBackgroundCompat(shapeDrawable(
                                    color = PICKUP_ETA_BG_COLOR,
                                    cornerRadius = TITLE_BG_CORNER_RADIUS,
                                    maskedCorners = cornersForEtaCell(pointer)
                            ))
                        }

                        addEtaCell(pickupEtaCell)
                    }

                    // `bg` is drawn in `SHADOW_COLOR` behind the title, and `init` makes it
                    // slightly larger, so only its rim shows.
                    bg.setBackgroundCompat(shapeDrawable(
                            color = SHADOW_COLOR,
                            cornerRadius = TITLE_BG_CORNER_RADIUS,
                            maskedCorners = cornersForShadow(pointer)
                    ))

                    title.apply {
                        setTextColor(TITLE_PICKUP_TEXT_COLOR)
                        setBackgroundCompat(shapeDrawable(
                                color = TITLE_PICKUP_BG_COLOR,
                                cornerRadius = TITLE_BG_CORNER_RADIUS,
                                maskedCorners = if (addEta) {
                                    cornersForTitle(pointer)
                                } else {
                                    cornersForShadow(pointer)
                                }
                        ))
                    }
                    anchor.setImageResource(R.drawable.shape_marker_anchor)
                }

        fun forDestination(context: Context, pointer: Pointer) =
                AddressMarkerView(context, pointer).apply {
                    bg.setBackgroundCompat(shapeDrawable(
                            color = SHADOW_COLOR,
                            cornerRadius = TITLE_BG_CORNER_RADIUS,
                            maskedCorners = cornersForShadow(pointer)
                    ))

                    title.apply {
                        setTextColor(TITLE_DESTINATION_TEXT_COLOR)
                        setBackgroundCompat(shapeDrawable(
                                color = TITLE_DESTINATION_BG_COLOR,
                                cornerRadius = TITLE_BG_CORNER_RADIUS,
                                maskedCorners = cornersForShadow(pointer)
                        ))
                    }
                    anchor.setImageResource(R.drawable.destinationmarker)
                }

        /**
         * Returns the cell's outer corners: the two on the left, or on the right when
         * `isRightToLeft()`, minus the corner where the anchor sits. Example: left-to-right with a
         * left, top pointer puts the anchor top-left, leaving only `BOTTOM_LEFT`.
         */
        private fun cornersForEtaCell(pointer: Pointer): Array<Corner> =
                when {
                    pointer.isRight -> {
                        if (isRightToLeft()) {
                            if (pointer.isTop) {
                                arrayOf(Corner.BOTTOM_RIGHT)
                            } else {
                                arrayOf(Corner.TOP_RIGHT)
                            }
                        } else {
                            arrayOf(Corner.TOP_LEFT, Corner.BOTTOM_LEFT)
                        }
                    }
                    pointer.isLeft -> {
                        if (isRightToLeft()) {
                            arrayOf(Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT)
                        } else {
                            if (pointer.isTop) {
                                arrayOf(Corner.BOTTOM_LEFT)
                            } else {
                                arrayOf(Corner.TOP_LEFT)
                            }
                        }
                    }
                    else -> {
                        if (isRightToLeft()) {
                            arrayOf(Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT)
                        } else {
                            arrayOf(Corner.TOP_LEFT, Corner.BOTTOM_LEFT)
                        }
                    }
                }

        /**
         * Same rule for a title that follows the cell: the two right corners (left when
         * `isRightToLeft()`) minus the anchor's corner. Example: left-to-right with a right,
         * bottom pointer leaves `TOP_RIGHT`.
         */
        private fun cornersForTitle(pointer: Pointer): Array<Corner> =
                when {
                    pointer.isRight -> {
                        if (isRightToLeft()) {
                            arrayOf(Corner.TOP_LEFT, Corner.BOTTOM_LEFT)
                        } else {
                            if (pointer.isTop) {
                                arrayOf(Corner.BOTTOM_RIGHT)
                            } else {
                                arrayOf(Corner.TOP_RIGHT)
                            }
                        }
                    }
                    pointer.isLeft ->
                        if (isRightToLeft()) {
                            if (pointer.isTop) {
                                arrayOf(Corner.BOTTOM_LEFT)
                            } else {
                                arrayOf(Corner.TOP_LEFT)
                            }
                        } else {
                            arrayOf(Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT)
                        }
                    else ->
                        if (isRightToLeft()) {
                            arrayOf(Corner.TOP_LEFT, Corner.BOTTOM_LEFT)
                        } else {
                            arrayOf(Corner.TOP_RIGHT, Corner.BOTTOM_RIGHT)
                        }
                }

        /**
         * A side pointer keeps three corners and drops the one at the anchor. For example,
         * `isRight` with `isTop` gives `TOP_LEFT`, `BOTTOM_LEFT` and `BOTTOM_RIGHT`. There is no
         * `isRightToLeft()` check, matching the anchor's use of physical `LEFT` and `RIGHT`.
         */
        private fun cornersForShadow(pointer: Pointer): Array<Corner> =
                if (pointer.isLeft || pointer.isRight) {
                    arrayListOf<Corner>().apply {
                        if (pointer.isRight) {
                            add(Corner.TOP_LEFT)
                            add(Corner.BOTTOM_LEFT)
                            add(if (pointer.isTop) Corner.BOTTOM_RIGHT else Corner.TOP_RIGHT)
                        } else {
                            add(Corner.TOP_RIGHT)
                            add(Corner.BOTTOM_RIGHT)
                            add(if (pointer.isTop) Corner.BOTTOM_LEFT else Corner.TOP_LEFT)
                        }
                    }
                            .toTypedArray()
                } else {
                    Corner.values()
                }
    }

    val bg = View(context).apply {
        id = R.id.v_bg
    }

    val title = TextView(context).apply {
        id = R.id.tv_title
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        typeface = fontFiraSansMedium3(context)
        setPadding(12f.dp, 11f.dp, 12f.dp, 11f.dp)
        setElevationCompat(2f.dpf)
    }

    val anchor = ImageView(context).apply {
        id = R.id.v_anchor
        scaleType = ImageView.ScaleType.FIT_XY
    }

    /**
     * Kept after `init` so `addEtaCell` can move the title's start and apply the whole layout
     * again.
     */
    private val constraintSet = ConstraintSet()

    init {
        addView(bg)
        addView(title)
        addView(anchor)

        constraintSet.apply {
            // Zero size means match constraints: `bg` stretches between the links made below.
            constrainWidth(bg.id, 0)
            constrainHeight(bg.id, 0)
            // `bg` begins 1px before the title's start and ends 0.5dp past its end.
            connect(bg.id, START, PARENT_ID, START, CONTENT_LEFT_MARGIN - 1)
            connect(bg.id, END, PARENT_ID, END, CONTENT_RIGHT_MARGIN - 0.5f.dp)

            constrainWidth(title.id, WRAP_CONTENT)
            // The title wraps at half the screen width, for example 540px on a 1080px screen.
            constrainMaxWidth(title.id, (Device.screenWidth() * 0.5f).toInt())
            constrainHeight(title.id, WRAP_CONTENT)

            connect(title.id, START, PARENT_ID, START, CONTENT_LEFT_MARGIN)
            connect(title.id, END, PARENT_ID, END, CONTENT_RIGHT_MARGIN)

            constrainWidth(anchor.id, ANCHOR_SIZE)
            constrainHeight(anchor.id, ANCHOR_SIZE)

            // Side pointers pin the anchor to the physical edge, and a centered one links both
            // `START` and `END`.
            when {
                pointer.isRight -> connect(anchor.id, RIGHT, PARENT_ID, RIGHT)
                pointer.isLeft -> connect(anchor.id, LEFT, PARENT_ID, LEFT)
                else -> {
                    connect(anchor.id, START, PARENT_ID, START)
                    connect(anchor.id, END, PARENT_ID, END)
                }
            }

            // Anchor above: `bg` starts 5dp minus 1px below the anchor, one pixel above the title,
            // and reaches the bottom, where the title keeps a 1dp gap.
            if (pointer.isTop) {
                connect(anchor.id, TOP, PARENT_ID, TOP)
                connect(bg.id, TOP, anchor.id, BOTTOM, 5f.dp - 1)
                connect(bg.id, BOTTOM, PARENT_ID, BOTTOM)

                connect(title.id, TOP, anchor.id, BOTTOM, 5f.dp)
                connect(title.id, BOTTOM, PARENT_ID, BOTTOM, 1f.dp)
            } else {
                // Anchor below: `bg` starts 1px above the title. The anchor is 5dp under the title
                // and `bg` stops 4dp above the anchor, so `bg` extends 1dp below the title.
                connect(title.id, TOP, PARENT_ID, TOP, 1)
                connect(bg.id, TOP, PARENT_ID, TOP)
                connect(bg.id, BOTTOM, anchor.id, TOP, 4f.dp)

                connect(anchor.id, TOP, title.id, BOTTOM, 5f.dp)
                connect(anchor.id, BOTTOM, PARENT_ID, BOTTOM)
            }
        }.applyTo(this)
    }

    var etaCell: View? = null

    /**
     * Only meaningful after measuring. A right pointer gives a point 6.5dp in from the right edge:
     * width 200px with a 13px margin gives 187/200 = 0.935. A centered pointer gives 0.5.
     */
    fun getAnchorX(): Float = when {
        pointer.isRight -> (measuredWidth - CONTENT_RIGHT_MARGIN).toFloat() / measuredWidth
        pointer.isLeft -> (CONTENT_LEFT_MARGIN).toFloat() / measuredWidth
        else -> 0.5f
    }

    /**
     * Uses the 6.5dp margin from the top when `isTop`, otherwise from the bottom. For example,
     * height 100px with a 13px margin gives 87/100 = 0.87.
     */
    fun getAnchorY(): Float = when {
        pointer.isTop -> (CONTENT_LEFT_MARGIN).toFloat() / measuredHeight
        else -> (measuredHeight - CONTENT_RIGHT_MARGIN).toFloat() / measuredHeight
    }

    /**
     * Replaces the cell's id with `R.id.cl1`. The cell goes at the row start and is as tall as the
     * title (height 0, between the title's top and bottom). The title's start then moves to the
     * cell's end.
     */
    fun addEtaCell(cell: View) {
        etaCell = cell
        cell.id = R.id.cl1
        addView(cell)
        constraintSet.apply {

            constrainWidth(cell.id, WRAP_CONTENT)
            constrainHeight(cell.id, 0)

            // Same start as `bg`, so the cell's outer edge lines up with the rim.
            connect(cell.id, START, PARENT_ID, START, 6.5f.dp - 1)

            connect(cell.id, TOP, title.id, TOP)
            connect(cell.id, BOTTOM, title.id, BOTTOM)

            // Removes the title's link to the parent start so it can attach to the cell instead.
            clear(title.id, START)
            connect(title.id, START, cell.id, END)
        }.applyTo(this)
    }
}
