/*
 * Shows the payment method list inside a modal bottom sheet. It passes the caller's dismiss
 * callback and sheet state to ForusModalBottomSheet and sends the item, credits and add-card
 * inputs straight on to PaymentMethodsList.
 */
package com.quasavio.ee.payment.presentation

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.bottomsheet.ForusModalBottomSheet
import com.quasavio.ee.shared.payment.presentation.CreditsUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

@Composable
fun PaymentMethodsModalBottomSheet(
    modifier: Modifier = Modifier,
    sheetState: SheetState,
    items: List<PaymentMethodUiModel>,
    addCreditCardAllowed: Boolean,
    credits: CreditsUiModel?,
    onClick: (PaymentMethodUiModel) -> Unit,
    onOptionMenuClick: (PaymentMethodUiModel) -> Unit = { it.onOptionMenuClick() },
    onAddCreditCardClick: () -> Unit,
    onDismissRequest: () -> Unit
) {
    ForusModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState
    ) {
        // The scroll comes first, so the 290dp minimum applies to the scrolled content. This keeps
        // the sheet from collapsing when few methods are listed, while the padding keeps the
        // bottom rows clear of the navigation bar.
        PaymentMethodsList(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .heightIn(min = 290.dp),
            items = items,
            addCreditCardAllowed = addCreditCardAllowed,
            credits = credits,
            onClick = onClick,
            onOptionMenuClick = onOptionMenuClick,
            onAddCreditCardClick = onAddCreditCardClick,
        )
    }
}
