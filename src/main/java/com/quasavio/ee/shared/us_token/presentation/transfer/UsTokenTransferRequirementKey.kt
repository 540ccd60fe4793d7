/*
 * Names six requirement kinds: three for the sender and three for the recipient.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

enum class UsTokenTransferRequirementKey {
    SenderAccountRegistered,
    SenderMinimalAmount,
    SenderTransferAgreementAccepted,
    RecipientTransferAgreementAccepted,
    RecipientTokenAgreementAccepted,
    RecipientMinimalAmount,
}
