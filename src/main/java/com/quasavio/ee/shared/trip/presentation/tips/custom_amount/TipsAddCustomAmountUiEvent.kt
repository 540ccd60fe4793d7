/*
 * Sealed root for the one-shot events delivered through the view model's eventFlow.
 */
package com.quasavio.ee.shared.trip.presentation.tips.custom_amount

sealed class TipsAddCustomAmountUiEvent
