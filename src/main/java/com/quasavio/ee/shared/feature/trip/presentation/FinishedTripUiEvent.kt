package com.quasavio.ee.shared.feature.trip.presentation

/**
 * Closed set of three events: a payload-free close, a call carrying a number string, and a Float
 * tips amount.
 */
sealed class FinishedTripUiEvent {
    data object OnClose : FinishedTripUiEvent()

    data class OnCallDriver(
        val number: String,
    ) : FinishedTripUiEvent()

    data class OnOpenTipsCustomAmount(
        val amount: Float,
    ) : FinishedTripUiEvent()
}
