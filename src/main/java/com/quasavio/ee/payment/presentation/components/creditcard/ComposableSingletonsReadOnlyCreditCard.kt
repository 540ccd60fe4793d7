/*
 * Provides fixed composable lambdas that render CreditCard with sample values at increasing
 * detail: a masked number, a masked number with expiry, a full number with name, and all fields
 * including the CVC. Each Surface lambda wraps its matching card lambda in a material3 Surface,
 * passing that lambda instance as content. Property initializers run in declaration order, so each
 * card property must be declared before its Surface property.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R

/**
Holds the composable lambdas of the read-only credit card as shared singletons
 **/
internal object ComposableSingletonsReadOnlyCreditCard {

    val readOnlyNumberLabel =
        @Composable {
            CreditCardDefaults.Label(text = stringResource(id = R.string.add_credit_card_acc_number_placeholder))
        }

    val maskedCard =
        @Composable {
            // The number arrives already masked, with only the last four digits visible, so
            // CreditCard renders this text as given.
            CreditCard(number = "•••• 2354")
        }

    /**
     * This relies on maskedCard being initialized above; if it were referenced before its
     * declaration, the value would be null when this lambda is built.
     */
    val maskedCardSurface =
        @Composable { Surface(content = maskedCard) }

    val maskedCardWithExpiry =
        @Composable {
            CreditCard(
                number = "•••• 2354",
                expiry = "07/27"
            )
        }
    val maskedCardWithExpirySurface =
        @Composable { Surface(content = maskedCardWithExpiry) }

    val fullCard =
        @Composable {
            // The expiry here is the literal text "MM/YY", not a formatted date.
            CreditCard(
                number = "3423 5645 5789 2354",
                name = "Jane Doe",
                expiry = "MM/YY"
            )
        }

    val fullCardSurface =
        @Composable { Surface(content = fullCard) }

    val previewCard =
        @Composable {
            CreditCard(
                number = "3423 5645 5789 2354",
                name = "Jane Doe",
                expiry = "MM/YY",
                cvc = "993"
            )
        }

    val previewCardSurface =
        @Composable { Surface(content = previewCard) }

    val selectedPreviewCard =
        @Composable {
            // These arguments are identical to those of previewCard.
            CreditCard(
                number = "3423 5645 5789 2354",
                name = "Jane Doe",
                expiry = "MM/YY",
                cvc = "993"
            )
        }

    val selectedPreviewCardSurface =
        @Composable { Surface(content = selectedPreviewCard) }

}
