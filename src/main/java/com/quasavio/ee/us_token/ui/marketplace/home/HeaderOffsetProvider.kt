/*
 * Turns the stored header offset into a vertical-only IntOffset, rounding the Float to the nearest
 * Int and ignoring density.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

private class HeaderOffsetProvider(
    private val listHeaderOffsetHeightPxState: MutableState<Float>,
) : (Density) -> IntOffset {
    /**
     * For example, -40.6 becomes -41.
     */
    override fun invoke(density: Density): IntOffset =
        IntOffset(x = 0, y = listHeaderOffsetHeightPxState.value.roundToInt())
}
