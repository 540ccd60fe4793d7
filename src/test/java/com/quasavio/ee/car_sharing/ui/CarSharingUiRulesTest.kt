/*
 * Compose UI tests, run under Robolectric, of two car-sharing rules. EventEffect must pass each
 * ViewModelEvent's value to the handler once and then run the event's own callback. ContinueButton
 * must stay enabled-looking while Loading, but must pass taps on only once the state is Enabled
 * with an action. Each test changes a mutableStateOf and waits for idle before checking.
 */
package com.quasavio.ee.car_sharing.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quasavio.ee.car_sharing.ui.components.ContinueButton
import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState
import com.quasavio.ee.shared.core.util.uiTextRaw
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarSharingUiRulesTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun eachEventIsHandledOnceAndThenMarkedHandled() {
        val log = mutableListOf<String>()
        // The lambda given to UniqueEvent is the event's own callback; the expected log shows it
        // runs after the handler got the value.
        val event = mutableStateOf<ViewModelEvent<String>?>(ViewModelEvent.UniqueEvent("a") { log += "handled a" })
        compose.setContent { EventEffect(event.value) { log += it } }
        compose.waitForIdle()
        // The same instance recomposed does not run again; a new one does.
        event.value = event.value
        compose.waitForIdle()
        event.value = ViewModelEvent.UniqueEvent("b") { log += "handled b" }
        compose.waitForIdle()
        // The order is value, then callback, for each event, and each event is logged once.
        assertEquals(listOf("a", "handled a", "b", "handled b"), log)
    }

    @Test
    fun continueClicksReachTheStateOnlyWhenEnabled() {
        var clicks = 0
        // Loading is built from the label alone, so it carries no action for a tap to call.
        val state = mutableStateOf<CarSharingContinueButtonState>(CarSharingContinueButtonState.Loading(uiTextRaw("Continue")))
        compose.setContent { ContinueButton(state.value) }
        // Loading keeps the button looking enabled and its label shown, but the tap goes nowhere.
        compose.onNodeWithText("Continue").assertIsEnabled().performClick()
        // The tap on the Loading button did not increase the counter.
        assertEquals(0, clicks)
        // Only Enabled holds the click action; after this change the next click counts.
        state.value = CarSharingContinueButtonState.Enabled(uiTextRaw("Continue")) { clicks++ }
        compose.onNodeWithText("Continue").performClick()
        assertEquals(1, clicks)
    }
}
