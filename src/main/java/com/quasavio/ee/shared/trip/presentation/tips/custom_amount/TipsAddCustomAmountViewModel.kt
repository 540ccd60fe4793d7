/*
 * Contract the tip amount screen binds to: a state flow holding the Apply callback, a flow of
 * one-shot events such as a confirmed amount, and the text field state for typing the amount.
 */
package com.quasavio.ee.shared.trip.presentation.tips.custom_amount

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class TipsAddCustomAmountViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<TipsAddCustomAmountUiState>
    abstract val eventFlow: CommonFlow<TipsAddCustomAmountUiEvent>

    abstract val amountState: TextFieldUiState
}
