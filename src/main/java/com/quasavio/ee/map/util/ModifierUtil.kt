/*
 * Sizes a composable and shifts it so its bottom-center lands on its original top-left position.
 */
package com.quasavio.ee.map.util

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

fun Modifier.anchorCenterBottom(width: Dp, height: Dp): Modifier {
    return this.size(width, height).offset(x = -width / 2, y = -height)
}
