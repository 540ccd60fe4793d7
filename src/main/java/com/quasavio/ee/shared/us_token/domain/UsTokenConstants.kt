/*
 * Fixed values for the token feature: document and page links, a registry link builder, the
 * transfer PIN length, transfer error codes, and identifier strings for form labels, errors and
 * text arguments. Only tokenRegistryUrl holds logic; all the other members are constants.
 */
package com.quasavio.ee.shared.us_token.domain

object UsTokenConstants {
    const val FaqUrl = "https://company.example/ustoken-kkk/"
    const val NewsUrl = "https://company.example/ustoken-news/"
    const val TermsUrl = "https://token.company.example/us-token-rights-agreement.pdf"
    const val TermsUrlWeb = "https://company.example/en/token-terms/"
    const val TokenLifeTermsUrlEst = "https://storage.googleapis.com/storage-company/doc/us-token-rights-agreement-ee.pdf"
    const val TokenLifeTermsUrlEng = "https://storage.googleapis.com/storage-company/doc/us-token-rights-agreement-en.pdf"
    const val RegistrationTermsUrl = "https://company.example/legal/registration-policy/"
    const val PrivacyUrl = "https://company.example/legal/us-token-privacy/"

    /**
     * Returns null for blank input, so "" or "   " gives no link. Otherwise the number is put into
     * the username query parameter, with each "+" encoded as "%2B". In a query string a bare "+"
     * decodes to a space, so "+100" becomes username=%2B100. No other character is escaped, so the
     * caller has to pass a number with no other reserved characters.
     */
    fun tokenRegistryUrl(phoneNumber: String) : String? {
        if (phoneNumber.isBlank()) {
            return null
        }

        return "https://app.koos.io/action?type=REDIRECT&username=${phoneNumber.replace("+", "%2B")}&planId=KOOS_PLAN_ID_PLACEHOLDER"
    }

    /**
     * A transfer PIN is six digits long.
     */
    const val TransferPinCodeDigits = 6

    /**
     * Codes are strings, so they must be compared as strings, not parsed as numbers. The 1000x
     * codes cover minimum amounts and agreement acceptance, and the 3000x codes cover field
     * validation, a missing transfer and balance.
     */
    object TransferErrorCodes {
        const val RecipientMinimalAmountNotSatisfied = "10001"
        const val RecipientTokenAgreementNotAccepted = "10002"
        const val SenderTransferAgreementNotAccepted = "10003"
        const val RecipientTransferAgreementNotAccepted = "10004"

        const val RecipientPhoneInvalid = "30001"
        const val RecipientPhoneSameAsSender = "30002"
        const val RecipientNameInvalid = "30003"
        const val TokenAmountInvalid = "30004"
        const val TransferNotFound = "30005"
        const val TokenAmountExceedsBalance = "30006"
        /**
         * Listed last, but it is the only 2000x code.
         */
        const val KoosApiRequestLimit = "20001"
    }

    /**
     * Identifier strings for the transfer form's labels and field errors; by name, the error keys
     * line up with codes 30001–30004 and 30006, but nothing here links them.
     */
    object Text {
        const val TransferRecipientFirstNameLabel = "tokens_transfer_recipient_firstname_label"
        const val TransferRecipientLastNameLabel = "tokens_transfer_recipient_lastname_label"
        const val TransferRecipientPhoneNumberLabel = "tokens_transfer_recipient_phone_number_label"
        const val TransferTokensAmountLabel = "tokens_transfer_amount_label"
        const val TransferTokensAmountPlaceholder = "tokens_transfer_amount_placeholder"
        const val TransferPinCodeLabel = "tokens_transfer_pin_code_label"

        const val TransferRecipientPhoneInvalidError = "tokens_transfer_recipient_phone_invalid_error"
        const val TransferRecipientNameInvalidError = "tokens_transfer_recipient_name_invalid_error"
        const val TransferRecipientPhoneSameAsSenderError = "tokens_transfer_recipient_phone_same_as_sender_error"
        const val TransferTokenAmountInvalidError = "tokens_transfer_amount_invalid_error"
        const val TransferTokenAmountExceedsBalanceError = "tokens_transfer_amount_exceeds_balance_error"
    }

    /**
     * Names for arguments that fill text, kept apart from the Text keys.
     */
    object TextArgs {
        const val RegistryUrl = "registry_url"
        const val RecipientMinimalAmount = "recipient_minimal_account"
        const val SenderMinimalAmount = "sender_minimal_account"
    }
}
