/*
 * Bundles requirements with a confirm callback and serves as the transfer error state.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

data class UsTokenTransferRequirementsUiState(
    val requirements: List<UsTokenTransferRequirement>,
    val onConfirmClick: () -> Unit,
)
