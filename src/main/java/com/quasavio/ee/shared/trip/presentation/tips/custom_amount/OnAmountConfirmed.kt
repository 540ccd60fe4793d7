/*
 * Event carrying the parsed amount, sent only after Apply with an amount inside the allowed range.
 */
package com.quasavio.ee.shared.trip.presentation.tips.custom_amount

internal data class OnAmountConfirmed(
    val amount: Float,
) : TipsAddCustomAmountUiEvent()
