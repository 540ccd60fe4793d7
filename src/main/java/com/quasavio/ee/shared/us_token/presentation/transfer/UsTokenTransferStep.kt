/*
 * Two steps of the transfer state, which defaults to FillData.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

enum class UsTokenTransferStep {
    FillData,
    AwaitConfirmation,
}
