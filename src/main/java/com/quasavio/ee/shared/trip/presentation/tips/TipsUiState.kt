/*
 * Bundles the tips screen's texts, enabled and visible flags, button options, current selection
 * and click callbacks into one immutable state.
 */
package com.quasavio.ee.shared.trip.presentation.tips

import com.quasavio.ee.shared.core.util.UiText

data class TipsUiState(
    val title: UiText,
    val description: UiText,
    val disabled: Boolean,
    val confirmButtonVisible: Boolean,
    val confirmButtonEnabled: Boolean,
    val buttons: List<TipsButtonUiState>,
    val selectedButtonId: Int,
    val onButtonClick: (TipsButtonUiState) -> Unit,
    val onCustomAmountConfirm: (Float?) -> Unit,
    val onConfirmButtonClick: () -> Unit,
) {
    /**
     * Looks up the selected button's amount; first throws NoSuchElementException when no button
     * matches selectedButtonId, including when the list is empty.
     */
    val amount: Float get() = buttons.first { it.id == selectedButtonId }.amount
}
