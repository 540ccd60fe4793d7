/*
 * Screen state holding only the callback the Apply button invokes.
 */
package com.quasavio.ee.shared.trip.presentation.tips.custom_amount

data class TipsAddCustomAmountUiState internal constructor(
    val onApplyClick: () -> Unit,
)
