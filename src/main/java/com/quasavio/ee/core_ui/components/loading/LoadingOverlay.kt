/*
 * Lays a 60% white layer over the whole parent with a small spinner at its centre; it takes no
 * parameters, so callers can change nothing.
 */
package com.quasavio.ee.core_ui.components.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.theme.primary

@Composable
fun LoadingOverlay() {
    // No modifier is accepted, so the overlay always fills whatever bounds its parent gives it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White.copy(alpha = 0.6f)) // overlay cajı
            .pointerInput(Unit) {}, // block taps
        contentAlignment = Alignment.Center
    ) {
        // Size, stroke and colour are fixed here: a 30 dp spinner with a 2 dp stroke in the
        // theme's primary colour.
        IndeterminateCircularProgressIndicator(
            modifier = Modifier.size(30.dp),
            color = primary,
            strokeWidth = 2.dp
        )
    }
}
