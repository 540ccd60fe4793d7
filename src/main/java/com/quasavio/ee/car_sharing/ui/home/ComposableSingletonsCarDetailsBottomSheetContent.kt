/*
 * Supplies a fixed-size spacer composable for the car details bottom sheet.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Asks for a 56 dp width and a 4 dp height, and draws nothing itself.
 */
internal val carDetailsBottomSheetSpacer: @Composable () -> Unit = {
    Spacer(modifier = Modifier.size(width = 56.dp, height = 4.dp))
}
