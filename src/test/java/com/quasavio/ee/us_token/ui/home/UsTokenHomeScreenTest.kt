/*
 * Checks when UsTokenHomeScreen shows its price footer, using the average price "5.10€" as the
 * marker.
 */
package com.quasavio.ee.us_token.ui.home

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsTokenHomeScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun priceFooterOnlyWithBillboardAndBothValues() {
        // Both the billboard flag and the two values are set, so the footer shows.
        val full = UsTokenUiState(limitedVersion = false, billboardEnabled = true, averagePrice = "5.10€", totalValue = "382.50€")
        val state = mutableStateOf(full)
        compose.setContent { UsTokenHomeScreen(state = state.value, onBackClick = {}) }
        compose.onNodeWithText("5.10€").assertExists()

        // A missing total value hides the footer, the average price included.
        state.value = full.copy(totalValue = null)
        compose.onNodeWithText("5.10€").assertDoesNotExist()

        // With the billboard off, the footer is hidden even though both values are set.
        state.value = full.copy(billboardEnabled = false)
        compose.onNodeWithText("5.10€").assertDoesNotExist()
    }
}
