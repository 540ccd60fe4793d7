package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.runtime.Composable

import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirement
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementKey
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementsUiState

/**
 * The object holds one shared composable lambda, so callers reuse one instance rather than
 * building a new one each time.
 */
@Suppress("detekt")
internal object UsTokenTransferErrorAlertComposableSingletons {
  /**
   * Fixed error state: three agreement requirements are met and only RecipientMinimalAmount is
   * not. The recipient_minimal_account value is the string "10". Back click does nothing.
   */
  internal val lambda1: @Composable () -> Unit = {
    UsTokenTransferErrorAlert(uiState =
        UsTokenTransferRequirementsUiState(requirements =
            listOf(UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.SenderTransferAgreementAccepted, isMet = true,
                    parameters = mapOf()),
                UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.RecipientTransferAgreementAccepted, isMet = true,
                    parameters = mapOf()),
                UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.RecipientTokenAgreementAccepted, isMet = true,
                    parameters = mapOf()),
                UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.RecipientMinimalAmount, isMet = false,
                    parameters = mapOf("recipient_minimal_account" to "10"))), onBackClick = {}))
  }
}
