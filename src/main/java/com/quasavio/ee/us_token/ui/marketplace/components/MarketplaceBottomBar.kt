/*
 * Draws a full-width action button on a surface-coloured bar. Its label, enabled flag and click
 * handler come from a MarketplaceActionButtonUiState, and keyboard focus is cleared before that
 * handler runs.
 */
package com.quasavio.ee.us_token.ui.marketplace.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState

@Composable
fun MarketplaceBottomBar(buttonState: MarketplaceActionButtonUiState) {
    // Read here during composition, because the click lambda is not a composable and cannot read
    // CompositionLocals.
    val focusManager = LocalFocusManager.current

    Surface(color = MaterialTheme.colors.surface) {
        // Focus is cleared first, so any focused input gives up focus before the state's action
        // runs.
        ForusButton(
            onClick = {
                focusManager.clearFocus()
                buttonState.onClick.invoke()
            },
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp)
                .fillMaxWidth()
                .height(56.dp),
            enabled = buttonState.enabled,
            text = buttonState.title.getStringOrEmpty()
        )
    }
}
