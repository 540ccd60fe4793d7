/*
 * Holds the immutable state of the token screen and formats token amounts for it. UsTokenUiState
 * carries display values, sheet flags, link targets, nested agreement, legal and marketplace
 * states, and the click handlers the UI calls. formattedTokens turns a Float amount into truncated
 * decimal text, showing fewer decimals as the integer part grows.
 */
package com.quasavio.ee.shared.us_token.presentation

import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import com.quasavio.ee.shared.us_token.presentation.marketplace.agreement.MarketplaceAgreementUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirementsAlertState
import kotlin.math.floor
import kotlin.math.ulp

/**
 * Only limitedVersion and billboardEnabled lack defaults, so every construction must supply them;
 * each callback defaults to a no-op lambda.
 */
data class UsTokenUiState(
    val loading: Boolean = false,
    val limitedVersion: Boolean,
    val billboardEnabled: Boolean,
    val tokens: String = "",
    val progress: Float = 0f,
    val averagePrice: String? = null,
    val totalValue: String? = null,
    val infoPriceSheetDisplayed: Boolean = false,
    val infoValueSheetDisplayed: Boolean = false,
    val isCollecting: Boolean = false,
    val showRegistrationButton: Boolean = false,
    val eventsUrl: String? = null,
    val newsUrl: String = "https://tokenapp.example/ustoken-news/",
    val faqUrl: String = "https://tokenapp.example/ustoken-kkk/",
    val termsUrl: String = "https://token.tokenapp.example/us-token-rights-agreement.pdf",
    val tokenRegistryUrl: String? = null,
    val agreementUnaccepted: Boolean = false,
    val agreementState: UsTokenAgreementUiState? = null,
    val legalState: UsTokenLegalUiState? = null,
    val marketplaceRequirementsAlertState: MarketplaceRequirementsAlertState? = null,
    val marketplaceAgreementState: MarketplaceAgreementUiState? = null,
    val version: Int = 0,
    val data: UsTokensDetails? = null,
    val onInfoPriceClick: () -> Unit = {},
    val onInfoPriceSheetDismiss: () -> Unit = {},
    val onInfoValueClick: () -> Unit = {},
    val onInfoValueSheetDismiss: () -> Unit = {},
    val onToggleCollecting: (Boolean) -> Unit = {},
    val onLegalClick: () -> Unit = {},
    val onMarketplaceClick: () -> Unit = {},
    val onRegistryClick: () -> Unit = {},
    val onEventsClick: () -> Unit = {},
    val onNewsClick: () -> Unit = {},
    val onFeedbackClick: () -> Unit = {},
    val onFaqClick: () -> Unit = {},
    val onRegistrationClick: () -> Unit = {}
) {
    companion object {
        /**
         * Amounts below 0.01, negatives included, yield "0.00"; noShortening keeps two decimals at
         * any size.
         */
        fun formattedTokens(amount: Float, noShortening: Boolean = false): String {
            // A Float lies up to half an ulp off the decimal it stands for (1.3f is 1.2999999...): one
            // ulp up reaches that decimal. toInt truncates toward zero, so further decimals are cut
            // off and never rounded.
            val exact = amount + amount.ulp
            val digitsBeforeComma = exact.toInt()
            // This is the fraction of the nudged value; the digits after the comma are read from
            // it by scaling and flooring.
            val digitsAfterCommaFloat = exact - digitsBeforeComma // 123.45 -> 0.45 / 23.45 -> 0.45
            
            return if (amount < 0.01f) {
                "0.00"
            } else if (noShortening || digitsBeforeComma < 100) {
                val displayDigitsAfterComma = 1
                // Float.toString renders 4.0f as "4.0", so take(1) keeps only the digit. For
                // example, 12.5f gives 5.0 here, and floor(50.0) % 10 = 0.0 on the next line,
                // producing "12.50".
                val oneDigitAfterComma = floor(digitsAfterCommaFloat * 10)
                val twoDigitsAfterComma = floor(digitsAfterCommaFloat * 100) % 10
                "$digitsBeforeComma.${oneDigitAfterComma.toString().take(displayDigitsAfterComma)}${twoDigitsAfterComma.toString().take(displayDigitsAfterComma)}"
            } else { // 3 or more digits before the comma
                val displayDigitsAfterComma = 1
                // Values from 100 to 999 keep one truncated decimal; from 1000 on, only the
                // integer part is shown.
                if (digitsBeforeComma < 1000) {
                    "$digitsBeforeComma.${floor(digitsAfterCommaFloat * 10).toString().take(displayDigitsAfterComma)}" // format 123.45 -> 123.4
                } else {
                    "$digitsBeforeComma" // format 12345 -> 12345
                }
            }
        }
    }
}
