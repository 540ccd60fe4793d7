/*
 * Runs the TipsButtons composable under Robolectric to check where button taps go. The button
 * built with true passes its amount to onCustomAmountClick, and the other passes its state to the
 * state's pick callback, which records the id. Once the disabled flag in TipsUiState is set, taps
 * reach neither callback.
 */
package com.quasavio.ee.trip.ui.tips

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.trip.presentation.tips.TipsButtonUiState
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TipsButtonsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun customButtonGoesToCallerWithItsAmountAndDisabledTipsTakeNoTaps() {
        val picked = mutableListOf<Int>()
        val custom = mutableListOf<Float>()
        // Held in Compose state, so setting it later recomposes TipsButtons with the new value.
        var disabled by mutableStateOf(false)
        // Only the second button is built with true, and its amount 3f is what onCustomAmountClick
        // receives.
        val buttons = listOf(
            TipsButtonUiState(1, uiTextRaw("1 €"), false, 1f),
            TipsButtonUiState(2, uiTextRaw("3 €"), true, 3f),
        )
        compose.setContent {
            TipsButtons(
                state = TipsUiState(
                    uiTextRaw("Tip"), uiTextRaw(""), disabled, false, false, buttons, 1,
                    { picked += it.id }, {}, {}
                ),
                onCustomAmountClick = { custom += it },
            )
        }

        compose.onNodeWithText("1 €").performClick()
        compose.onNodeWithText("3 €").performClick()
        assertEquals(listOf(1), picked)
        assertEquals(listOf(3f), custom)

        // Setting it recomposes the buttons as disabled, so neither list below changes.
        disabled = true
        compose.onNodeWithText("1 €").performClick()
        compose.onNodeWithText("3 €").performClick()
        assertEquals(listOf(1), picked)
        assertEquals(listOf(3f), custom)
    }
}
