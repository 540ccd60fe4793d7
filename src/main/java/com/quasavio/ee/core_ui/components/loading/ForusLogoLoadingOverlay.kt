/*
 * Centres the looping logo animation over a dimmed backdrop that fills the parent, giving a
 * loading overlay whose logo size the caller can set.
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ForusLogoLoadingOverlay(
    modifier: Modifier = Modifier,
    logoSize: Dp = 42.dp
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.20f)),
        contentAlignment = Alignment.Center
    ) {
        // The caller's modifier goes to the backdrop, not the logo, which gets only logoSize (42
        // dp square by default).
        ForusLogoLoading(
            modifier = Modifier.size(logoSize)
        )
    }
}
