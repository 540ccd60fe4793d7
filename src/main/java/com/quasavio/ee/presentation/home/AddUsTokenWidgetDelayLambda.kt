/*
 * Waits 800 ms, then animates the pickup marker in and then handles the scheduled state.
 */
package com.quasavio.ee.presentation.home

import kotlinx.coroutines.delay

private class AddUsTokenWidgetDelayLambda(
    private val fragment: HomeFragment,
) {
    suspend operator fun invoke() {
        // Cancelling the coroutine during this wait stops both fragment calls below from running.
        delay(800L)

        fragment.animatePickupMarkerIn()
        fragment.handleScheduledState()
    }
}
