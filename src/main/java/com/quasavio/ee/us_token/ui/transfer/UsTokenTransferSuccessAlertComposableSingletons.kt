/*
 * Keeps a success alert sample as a composable lambda that renders UsTokenTransferSuccessAlert
 * from a fixed state.
 */
package com.quasavio.ee.us_token.ui.transfer

import androidx.compose.runtime.Composable

import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferSuccessUiState

@Suppress("detekt")
internal object UsTokenTransferSuccessAlertComposableSingletons {
  /**
   * The amount and recipient are plain strings, and both the state's onConfirmClick and onOkClick
   * are no-ops.
   */
  internal val successAlertSample: @Composable () -> Unit = {
    UsTokenTransferSuccessAlert(state =
        UsTokenTransferSuccessUiState(amount = "1337", recipient = "John Smith",
            onConfirmClick = {}), onOkClick = {})
  }
}
