/*
 * Wraps the share location content in ForusTheme so the view is drawn inside whatever that theme
 * provides.
 */
package com.quasavio.ee.presentation.activetrip

import androidx.compose.runtime.Composable

import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationViewModel

// ─── Theme entry point ────────────────────────────────────────────────────────

@Composable
fun ShareLocationThemedContent(viewModel: ShareLocationViewModel) {
    // The content is placed inside the theme block so the theme's settings reach
    // ShareLocationContent and its view.
    ForusTheme {
        ShareLocationContent(viewModel)
    }
}
