package com.quasavio.ee.presentation.drivers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Blank list row that lets the last driver card scroll up. Its height is sizeFactor times one
 * driver card (photo plus its 15dp gap), so 0.5 gives half a card.
 */
class DriversEmptySpaceViewCell(context: Context, sizeFactor: Float) : View(context) {

    init {
        val cardHeight = DriversViewCell.CAR_PHOTO_HEIGHT + DriversView.LIST_TOP_MARGIN_MAX
        layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (cardHeight * sizeFactor).roundToInt()
        )
    }
}
