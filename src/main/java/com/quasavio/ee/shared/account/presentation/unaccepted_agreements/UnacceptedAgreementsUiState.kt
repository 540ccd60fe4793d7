/*
 * Screen state: loading flag, agreements (null before the first load) and accept callback.
 */
package com.quasavio.ee.shared.account.presentation.unaccepted_agreements

data class UnacceptedAgreementsUiState(
    val loading: Boolean,
    val items: List<UnacceptedAgreementUiModel>?,
    val onAcceptClick: (UnacceptedAgreementUiModel) -> Unit,
)
