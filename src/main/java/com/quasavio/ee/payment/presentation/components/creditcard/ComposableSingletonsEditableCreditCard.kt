/*
 * Supplies the labels shown on the editable credit card's fields as composable lambdas. Each one
 * renders CreditCardDefaults.Label with a localized string taken from the core_ui resources.
 * Because the lambdas live in an object, each is created once and callers reuse that same
 * instance.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quasavio.ee.core_ui.R

/**
Holds the composable lambdas of the editable credit card as shared singletons
 **/
internal object ComposableSingletonsEditableCreditCard {

    val editableNumberLabel =
        @Composable {
            CreditCardDefaults.Label(text = stringResource(id = R.string.add_credit_card_acc_number_placeholder))
        }

    val editableHolderLabel =
        @Composable {
            CreditCardDefaults.Label(text = stringResource(id = R.string.add_credit_card_acc_holder_placeholder))
        }

    val editableExpiryLabel =
        @Composable {
            // Unlike the other three labels, the expiry label uses a title resource rather than a
            // placeholder resource.
            CreditCardDefaults.Label(text = stringResource(id = R.string.add_credit_card_acc_expiry_title))
        }

    val editableCvcLabel =
        @Composable {
            CreditCardDefaults.Label(text = stringResource(id = R.string.add_credit_card_acc_cvc_placeholder))
        }

}
