/*
 * Carries one agreement to the screen: its id, optional title and text.
 */
package com.quasavio.ee.shared.account.presentation.unaccepted_agreements

data class UnacceptedAgreementUiModel(
    val id: Long,
    val title: String?,
    val content: String,
)
