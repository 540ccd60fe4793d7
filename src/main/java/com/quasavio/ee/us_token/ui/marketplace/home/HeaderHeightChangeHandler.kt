/*
 * Writes a measured size's pixel height into shared state as a Float each time it is invoked.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

private class HeaderHeightChangeHandler(
    private val listHeaderHeightPxState: MutableState<Float>,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        listHeaderHeightPxState.value = size.height.toFloat()
    }
}
