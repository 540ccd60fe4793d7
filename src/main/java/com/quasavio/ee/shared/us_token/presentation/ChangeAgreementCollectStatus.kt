/*
 * Accepts the agreement with the given id and, on success, reports analytics, sets the collecting
 * flags in state, toggles collecting and forces a details refresh. On failure it logs the error
 * and clears loading.
 */
package com.quasavio.ee.shared.us_token.presentation

import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import kotlinx.coroutines.flow.update

private suspend fun UsTokenViewModelImpl.changeAgreementCollectStatus(agreementId: Long) {
    // accepted is always true here, so collecting is switched on and agreementUnaccepted becomes
    // false.
    val params = ChangeAgreementAcceptedStatus.Params(
        agreementId = agreementId,
        accepted = true,
    )
    changeAgreementStatus(params = params).onSuccess {
        log.d { "send analytics user update, token terms accepted = ${params.accepted}" }
        accountAnalytics.changeTokenTermsAccepted(accepted = params.accepted)
        // totalAmount is null when the state has no data loaded yet.
        usTokenAnalytics.sendTokensToggledEvent(
            isCollecting = params.accepted,
            totalAmount = stateFlow.value.data?.totalAmount
        )
        mStateFlow.update { currentState ->
            currentState.copy(
                isCollecting = params.accepted,
                agreementUnaccepted = !params.accepted
            )
        }
        toggleCollectingUseCase(collecting = params.accepted)
        forceRefreshTokensDetails()
    }.onFailure { error ->
        handleException(error, message = "could not change collecting us tokens status!")
        // Only the failure branch clears loading; this function leaves it unchanged on success.
        updateLoadingState(loading = false)
    }
}
