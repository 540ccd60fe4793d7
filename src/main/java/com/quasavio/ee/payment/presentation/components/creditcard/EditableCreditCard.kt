/*
 * Builds an editable credit card form in Compose whose text lives in four TextFieldUiState
 * holders: number, name, expiry and CVC. Each field slot collects its holder's text and error
 * flows as state and keeps a local TextFieldValue only for cursor and selection. Edits are cleaned
 * and written back to the text flow, so the flow decides what is shown. Three remembered autofill
 * nodes write filled values straight into the name, number and expiry flows, and they track their
 * fields' window bounds on each layout. SecondaryField gives the name, expiry and CVC fields their
 * shared styling, and the preview wires empty holders into a Mastercard card.
 */
package com.quasavio.ee.payment.presentation.components.creditcard

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.primary400
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.digits
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.payment.domain.model.CreditCardType
import com.quasavio.ee.shared.payment.presentation.addcreditcard.getIconKey

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The opt-in covers the experimental autofill API used below (AutofillNode, LocalAutofill,
 * LocalAutofillTree). The focus requesters default to remembered instances, and a caller passes
 * its own when it needs to move focus into the expiry or CVC field.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun CreditCard(
    modifier: Modifier = Modifier,
    cardType: CreditCardType,
    number: TextFieldUiState,
    name: TextFieldUiState,
    expiry: TextFieldUiState,
    cvc: TextFieldUiState,
    expiryFocusRequester: FocusRequester = remember(::FocusRequester),
    cvcFocusRequester: FocusRequester = remember(::FocusRequester),
) {
    // Unknown cards show the generic logo. Other types look up a drawable by their icon key, and
    // if getDrawableResId returns null the result falls back to the same logo.
    val iconId = if (cardType == CreditCardType.Unknown) {
        R.drawable.ic_logo_icon
    } else getDrawableResId(getIconKey(cardType))
        ?: R.drawable.ic_logo_icon

    // This can be null, and then the safe calls below skip requesting and cancelling autofill.
    val autofill = LocalAutofill.current
    // The nodes are remembered so that one instance per field survives recomposition, which keeps
    // its boundingBox and registration stable. The name node writes the filled value unchanged.
    val nodeFullName = remember {
        AutofillNode(
            autofillTypes = listOf(AutofillType.PersonFullName),
            onFill = { value -> name.text.update { value } },
        )
    }
    // Only the filled value's digits are kept, and they are cut to the maximum length of the type
    // detected from those digits, not of the current cardType.
    val nodeCardNumber = remember {
        AutofillNode(
            autofillTypes = listOf(AutofillType.CreditCardNumber),
            onFill = { value -> number.text.update { value.digits().let { it.take(CreditCardType.forCardNumber(it).maxCardLength) } } },
        )
    }
    // One node answers every expiry autofill type. Only the digits of the filled value are kept,
    // and a four-digit year keeps its last two (MM/YYYY gives MMYY, as typed input holds).
    val nodeExpiryDate = remember {
        // Worked example: a fill of "5/1234" has digits "51234". That is longer than four, so "5"
        // is padded to "05" and "34" is appended, giving "0534". A fill of four digits or fewer,
        // such as "0534", passes through as is.
        AutofillNode(
            autofillTypes = listOf(
                AutofillType.CreditCardExpirationDate,
                AutofillType.CreditCardExpirationDay,
                AutofillType.CreditCardExpirationMonth,
                AutofillType.CreditCardExpirationYear,
            ),
            onFill = { value -> expiry.text.update { value.digits().let { if (it.length > 4) it.dropLast(4).padStart(2, '0') + it.takeLast(2) else it } } },
        )
    }
    // This runs on every composition, but because the nodes are remembered, the same three
    // instances are registered each time.
    LocalAutofillTree.current += nodeFullName
    LocalAutofillTree.current += nodeCardNumber
    LocalAutofillTree.current += nodeExpiryDate

    // Each field slot shows textFieldValue.copy(text = flow text), so the flow's cleaned text wins
    // while the local value keeps the cursor. The number keeps digits up to
    // cardType.maxCardLength, and CreditCardNumberMask spaces them for display. The name is stored
    // as typed. For expiry, typing "7" stores "07" and moves the selection end from 1 to 2, while
    // "1" stays as the start of a two-digit month. Expiry is capped at four digits and formatted
    // by ExpiryDateMask. The CVC keeps digits up to securityCodeLength and uses ImeAction.Done
    // instead of Next.
    CreditCard(
        modifier = modifier,
        icon = {
            Icon(
                painter = painterResource(iconId),
                contentDescription = null,
                modifier = Modifier.size(42.dp),
                tint = Color.Unspecified
            )
        },
        numberLabel = { Text("Card number") },
        numberField = {
            val text by number.text.collectAsState()
            var textFieldValue by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }

            val error by number.error.collectAsState()

            CreditCardDefaults.Field(
                modifier = Modifier
                    .onGloballyPositioned { nodeCardNumber.boundingBox = it.boundsInWindow() }
                    .onFocusChanged {
                        // Gaining focus asks the autofill service for card number suggestions, and
                        // losing focus cancels that request. The expiry node only updates its
                        // bounds and never requests autofill on focus.
                        if (it.isFocused) autofill?.requestAutofillForNode(nodeCardNumber)
                        else autofill?.cancelAutofillForNode(nodeCardNumber)
                    },
                text = textFieldValue.copy(text = text),
                onTextChange = {
                    textFieldValue = it
                    number.text.value =
                        it.text.digits().take(cardType.maxCardLength)
                },
                background = if (error != null) secondary else primary,
                cursorColor = primary400,
                color = zombieGrey100,
                shape = CreditCardDefaults.primaryFieldShape,
                padding = CreditCardDefaults.primaryFieldPadding,
                visualTransformation = CreditCardNumberMask(
                    maxNumberLength = cardType.maxCardLength,
                    spaceIndices = cardType.spaceIndices,
                )
            )
        },
        nameLabel = { Text("Name") },
        nameField = {
            val text by name.text.collectAsState()
            var textFieldValue by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }

            val error by name.error.collectAsState()

            SecondaryField(
                modifier = Modifier
                    .onGloballyPositioned { nodeFullName.boundingBox = it.boundsInWindow() }
                    .onFocusChanged {
                        // The same focus-driven request and cancel happens for the full-name node.
                        if (it.isFocused) autofill?.requestAutofillForNode(nodeFullName)
                        else autofill?.cancelAutofillForNode(nodeFullName)
                    },
                text = textFieldValue.copy(text = text),
                onTextChange = {
                    textFieldValue = it
                    name.text.value = it.text
                },
                error = error,
                keyboardType = KeyboardType.Text,
            )
        },
        expiryLabel = { Text("Expiry") },
        expiryField = {
            val text by expiry.text.collectAsState()
            var textFieldValue by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }

            val error by expiry.error.collectAsState()

            SecondaryField(
                modifier = Modifier.onGloballyPositioned { nodeExpiryDate.boundingBox = it.boundsInWindow() },
                focusRequester = expiryFocusRequester,
                text = textFieldValue.copy(text = text),
                onTextChange = {
                    val filteredText = it.text.digits()
                    // A first digit above 1 can only be a single-digit month, so it gets a leading zero
                    val addLeadingZero = filteredText.isNotBlank() && !filteredText.startsWith("0") && !filteredText.startsWith("1")
                    val selection = if (addLeadingZero) TextRange(it.selection.end + 1) else it.selection
                    val validValue = (if (addLeadingZero) "0$filteredText" else filteredText).take(4)
                    expiry.text.value = validValue

                    textFieldValue = it.copy(selection = selection)
                },
                keyboardType = KeyboardType.Number,
                error = error,
                visualTransformation = ExpiryDateMask()
            )
        },
        cvcLabel = { Text("CVC") },
        cvcField = {
            val text by cvc.text.collectAsState()
            var textFieldValue by remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }

            val error by cvc.error.collectAsState()

            SecondaryField(
                focusRequester = cvcFocusRequester,
                text = textFieldValue.copy(text = text),
                onTextChange = {
                    textFieldValue = it
                    cvc.text.value = it.text
                        .digits()
                        .take(cardType.securityCodeLength)
                },
                error = error,
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            )
        },
    )
}

/**
 * Wraps CreditCardDefaults.Field with the secondary shape and padding. The background switches
 * from primary to secondary whenever an error is present. The IME action defaults to Next, so the
 * keyboard advances between fields. onDone is passed through, and no caller in this file sets it.
 */
@Composable
private fun SecondaryField(
    text: TextFieldValue,
    onTextChange: (TextFieldValue) -> Unit,
    error: UiText?,
    keyboardType: KeyboardType,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Next,
    onDone: (KeyboardActionScope.() -> Unit)? = null,
    focusRequester: FocusRequester = remember(::FocusRequester),
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // The focus requester is chained after the caller's modifier, so the caller's position
    // tracking and the requester both apply to the same field.
    CreditCardDefaults.Field(
        modifier = modifier.focusRequester(focusRequester),
        text = text,
        onTextChange = onTextChange,
        background = if (error != null) secondary else primary,
        cursorColor = primary400,
        color = zombieGrey100,
        shape = CreditCardDefaults.secondaryFieldShape,
        padding = CreditCardDefaults.secondaryFieldPadding,
        keyboardType = keyboardType,
        imeAction = imeAction,
        onDone = onDone,
        visualTransformation = visualTransformation
    )
}

/**
 * Renders the editable card with empty fields inside the app theme, so it can be checked without a
 * view model.
 */
@Preview
@Composable
private fun EditableCreditCardPreview() {
    // Each call builds a fresh holder with an empty text flow and a null error flow, so every
    // field starts blank and without the error background.
    fun makeTextField() = TextFieldUiState(
        null,
        text = MutableStateFlow("").cMutableStateFlow(),
        error = MutableStateFlow<UiText?>(null).cStateFlow(),
    )

    // Each holder is remembered, so text typed in interactive preview survives recomposition
    // instead of being replaced by a new empty holder.
    var number by remember { mutableStateOf(makeTextField()) }
    var name by remember { mutableStateOf(makeTextField()) }
    var expiry by remember { mutableStateOf(makeTextField()) }
    var cvc by remember { mutableStateOf(makeTextField()) }

    ForusTheme {
        Surface {
            // Mastercard is passed as the type, so the number length limit, the space positions
            // and the icon all follow that type.
            CreditCard(
                cardType = CreditCardType.Mastercard,
                number = number,
                name = name,
                expiry = expiry,
                cvc = cvc,
            )
        }
    }
}
