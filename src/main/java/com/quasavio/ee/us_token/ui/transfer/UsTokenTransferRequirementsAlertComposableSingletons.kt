/*
 * Keeps a requirements alert sample as a composable lambda. It passes a list of three fulfilled
 * requirements straight to UsTokenTransferRequirementsAlert, with no wrapping state object, and an
 * OK callback that does nothing.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.runtime.Composable

import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirement
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferRequirementKey

@Suppress("detekt")
internal object UsTokenTransferRequirementsAlertComposableSingletons {
  /**
   * Both minimum-amount entries carry their thresholds as strings: "1" for the sender and "10" for
   * the recipient. SenderAccountRegistered needs no arguments, so it gets an empty map.
   */
  internal val requirementsAlertSample: @Composable () -> Unit = {
    UsTokenTransferRequirementsAlert(requirements =
        listOf(UsTokenTransferRequirement(key =
                UsTokenTransferRequirementKey.SenderAccountRegistered, fulfilled = true, args =
                mapOf()),
            UsTokenTransferRequirement(key =
                UsTokenTransferRequirementKey.SenderMinimalAmount, fulfilled = true, args =
                mapOf("sender_minimal_account" to "1")),
            UsTokenTransferRequirement(key =
                UsTokenTransferRequirementKey.RecipientMinimalAmount, fulfilled = true, args =
                mapOf("recipient_minimal_account" to "10"))), onOkClick = {})
  }
}
