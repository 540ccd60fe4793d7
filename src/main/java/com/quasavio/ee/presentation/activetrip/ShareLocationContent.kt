/*
 * Renders the share location view from its view model's current state, recomposing whenever the
 * state flow emits a new value.
 */
package com.quasavio.ee.presentation.activetrip

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationViewModel
import com.quasavio.ee.trip.ui.share_location.ShareLocationView

// ─── UI content wrapper ───────────────────────────────────────────────────────

@Composable
fun ShareLocationContent(viewModel: ShareLocationViewModel) {
    // collectAsState follows the flow while this composable is in composition, and reading through
    // the delegate makes each new state trigger recomposition.
    val state by viewModel.stateFlow.collectAsState()

    ShareLocationView(
        state = state,
    )
}
