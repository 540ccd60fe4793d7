/*
 * Draws a fixed 35 by 5 dp bar in ZombieGrey600 with 3 dp rounded corners, plus a preview of it
 * inside ForusTheme.
 */
package com.quasavio.ee.core_ui.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey600

@Composable
fun BottomSheetHandlebar(modifier: Modifier = Modifier,) {
    // The caller's modifier is applied first and the size after it, so the background is painted
    // only over the 35 by 5 dp area.
    Box(
        modifier = modifier
            .size(35.dp, 5.dp)
            .background(
                color = ZombieGrey600,
                shape = RoundedCornerShape(3.dp)
            )
    )
}

@Preview
@Composable
private fun BottomSheetHandlebarPreview() {
    ForusTheme {
        BottomSheetHandlebar(
            modifier = Modifier
        )
    }
}
