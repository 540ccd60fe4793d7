/*
 * Draws a read-only credit card by filling the slots of the slot-based CreditCard overload with a
 * logo, labels and text fields. Each optional value (name, expiry, CVC) controls both its label
 * and its field, so passing null leaves that pair of slots empty. The expired flag swaps the
 * background brush and the field colours. The previews show several combinations of the optional
 * values.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey300
import com.quasavio.ee.core_ui.theme.zombieGrey50

/**
 * Only number is required. For example, with expiry = null and cvc set, the card shows the number
 * field plus the CVC label and field, and the name and expiry slots stay blank.
 */
@Composable
fun CreditCard(
    modifier: Modifier = Modifier,
    icon: Painter = painterResource(id = R.drawable.ic_logo_icon),
    expired: Boolean = false,
    number: String,
    name: String? = null,
    expiry: String? = null,
    cvc: String? = null
) {
    // When expired, a fixed solid colour replaces the default front brush, so the gradient is
    // drawn only for cards that have not expired.
    val gradient = if (expired) {
        SolidColor(Color(0xFFE4E0E6))
    } else CreditCardDefaults.frontBackgroundBrush

    // The number label slot is left empty on purpose, so this card draws no number label.
    CreditCard(
        modifier = modifier,
        backgroundBrush = gradient,
        icon = {
            Icon(
                painter = icon, contentDescription = null, modifier = Modifier.size(42.dp), tint = secondary
            )
        },
        numberLabel = {},
        numberField = {
            CreditCardDefaults.Field(
                text = number,
                color = if (expired) zombieGrey300 else Color.White,
                background = if (expired) zombieGrey50 else primary,
                shape = CreditCardDefaults.primaryFieldShape,
                padding = CreditCardDefaults.primaryFieldPadding
            )
        },
        nameLabel = {
            if (name != null) CreditCardDefaults.Label(stringResource(R.string.add_credit_card_acc_holder_placeholder))
        },
        nameField = {
            if (name != null) SecondaryField(
                text = name, expired = expired
            )
        },
        expiryLabel = {
            if (expiry != null) CreditCardDefaults.Label(stringResource(R.string.add_credit_card_acc_expiry_title))
        },
        expiryField = {
            if (expiry != null) SecondaryField(
                text = expiry, expired = expired
            )
        },
        cvcLabel = {
            if (cvc != null) CreditCardDefaults.Label(stringResource(id = R.string.add_credit_card_acc_cvc_placeholder))
        },
        cvcField = {
            if (cvc != null) SecondaryField(
                text = cvc, expired = expired
            )
        }
    )
}

/**
 * Uses the same expired colour choice as the number field but the secondary shape and padding.
 * This keeps the name, expiry and CVC fields alike and smaller in style than the number.
 */
@Composable
private fun SecondaryField(
    text: String, expired: Boolean
) = CreditCardDefaults.Field(
    text = text,
    color = if (expired) zombieGrey300 else Color.White,
    background = if (expired) zombieGrey50 else primary,
    shape = CreditCardDefaults.secondaryFieldShape,
    padding = CreditCardDefaults.secondaryFieldPadding
)

@Preview
@Composable
private fun CCPreview1() = ForusTheme {
    // Number, expiry and CVC are set but the name is not, so the holder label and field stay
    // empty.
    CreditCard(
        number = CreditCardDefaults.CC_ONE,
        expiry = CreditCardDefaults.CC_EXP,
        cvc = CreditCardDefaults.CC_CVC
    )
}

@Preview
@Composable
private fun CCPreview2() = ForusTheme {
    // Only expiry is added to the number, so the CVC and name slots are empty.
    CreditCard(
        number = CreditCardDefaults.CC_TWO, expiry = CreditCardDefaults.CC_EXP
    )
}

@Preview
@Composable
private fun CCPreview3() = ForusTheme {
    // With only the number set, every label and field slot except the number field is empty.
    CreditCard(
        number = CreditCardDefaults.CC_THREE
    )
}

@Preview
@Composable
private fun CCPreview4() = ForusTheme {
    // Shows the CVC without an expiry, so the two optional pairs are checked separately.
    CreditCard(
        number = CreditCardDefaults.CC_FOUR, cvc = CreditCardDefaults.CC_CVC
    )
}

@Preview
@Composable
private fun CCPreview5() = ForusTheme {
    // Name and expiry are set without a CVC. No preview passes expired, so only the non-expired
    // colours are previewed.
    CreditCard(
        number = CreditCardDefaults.CC_FIVE,
        expiry = CreditCardDefaults.CC_EXP,
        name = CreditCardDefaults.CC_NAME
    )
}
