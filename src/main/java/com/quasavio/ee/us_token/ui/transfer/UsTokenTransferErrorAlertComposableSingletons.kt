/*
 * Keeps a ready-built error alert sample as a composable lambda. It fills a requirements state
 * with four entries: three agreement checks marked fulfilled and a recipient minimum marked
 * unfulfilled. It then renders UsTokenTransferErrorAlert with a confirm callback that does
 * nothing.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.runtime.Composable

import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirement
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementKey
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementsUiState

/**
 * Turns off detekt findings for the whole object, including its hard-coded sample values.
 */
@Suppress("detekt")
internal object UsTokenTransferErrorAlertComposableSingletons {
  /**
   * Each call builds a fresh state. Only RecipientMinimalAmount has fulfilled = false, and its
   * threshold is passed as the string "10" under the recipient_minimal_account key. The other
   * three entries get empty argument maps.
   */
  internal val errorAlertSample: @Composable () -> Unit = {
    UsTokenTransferErrorAlert(state =
        UsTokenTransferRequirementsUiState(requirements =
            listOf(UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.SenderTransferAgreementAccepted, fulfilled = true,
                    args = mapOf()),
                UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.RecipientTransferAgreementAccepted, fulfilled = true,
                    args = mapOf()),
                UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.RecipientTokenAgreementAccepted, fulfilled = true,
                    args = mapOf()),
                UsTokenTransferRequirement(key =
                    UsTokenTransferRequirementKey.RecipientMinimalAmount, fulfilled = false,
                    args = mapOf("recipient_minimal_account" to "10"))), onConfirmClick = {}))
  }
}
