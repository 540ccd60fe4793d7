/*
 * Renders AddCustomAmountScreen in the Compose preview with fixed sample state. The amount field
 * starts empty with no error and a raw supporting text, and the apply and navigate-up callbacks do
 * nothing.
 */
package com.quasavio.ee.trip.ui.tips.custom_amount

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountUiState

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
@Preview(showSystemUi = true, showBackground = true)
private fun GreetingPreview() {
    // The text and error flows are built anew each time this preview composes, so no field state
    // is kept across recompositions.
    AddCustomAmountScreen(
        uiState = TipsAddCustomAmountUiState(
            onApplyClick = {}
        ),
        amountUiState = TextFieldUiState(
            null,
            text = MutableStateFlow("").cMutableStateFlow(),
            error = MutableStateFlow(null).cStateFlow(),
            supportingText = uiTextRaw("Tip in € max 25 €")
        ),
        onNavigateUp = {}
    )
}
