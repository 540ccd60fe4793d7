/*
 * Immutable transfer screen state: a loading flag, the step, optional success and error
 * sub-states, a resend timestamp defaulting to 0, and two click callbacks.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

import com.quasavio.ee.shared.core.util.formatPrice

data class UsTokenTransferUiState(
    val loading: Boolean = false,
    val step: UsTokenTransferStep = UsTokenTransferStep.FillData,
    val transferSuccessState: UsTokenTransferSuccessUiState? = null,
    val transferErrorState: UsTokenTransferRequirementsUiState? = null,
    val resendPinEnabledTs: Long = 0,

    val onTransferClick: () -> Unit,
    val onNavigateToPreviousStepClick: () -> Unit,
) {
    /**
     * Can be called without an instance, passing 2 to formatPrice.
     */
    companion object {
        // Keeps formatPrice's default for its second parameter
        fun formatRequirementAmount(value: Float): String = value.formatPrice(2)
    }
}
