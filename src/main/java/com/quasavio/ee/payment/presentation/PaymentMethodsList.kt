/*
 * Renders a payment-method picker as a white rounded column: one clickable row per payment-method
 * UI model, then an optional add-credit-card row, then an optional credits row with a switch.
 * PaymentMethodsList fixes that order and passes the caller's callbacks down to the private row
 * composables. The rows hold no remembered state: selection highlight, option icon and switch
 * position come only from the fields of the models passed in. A final composable builds sample
 * models and renders the list inside ForusTheme.
 */
package com.quasavio.ee.payment.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.toggle.ForusSwitch
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGreyA100
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getString
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.payment.R as PaymentR
import com.quasavio.ee.payment.presentation.components.PaymentMethodIcon
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.presentation.CreditsUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel

/**
 * The caller supplies every item, flag and callback, and clicks only invoke those lambdas. The
 * default onOptionMenuClick calls the model's own onOptionMenuClick, so each item handles its menu
 * unless the caller passes a lambda, which replaces that for all items. The default padding is
 * 10dp on the sides, 20dp at the bottom and none at the top.
 */
@Composable
fun PaymentMethodsList(
    modifier: Modifier = Modifier,
    items: List<PaymentMethodUiModel>,
    addCreditCardAllowed: Boolean,
    credits: CreditsUiModel?,
    onClick: (uiModel: PaymentMethodUiModel) -> Unit,
    onOptionMenuClick: (uiModel: PaymentMethodUiModel) -> Unit = { it.onOptionMenuClick() },
    onAddCreditCardClick: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 20.dp),
) {
    // Background is applied before padding, so the white rounded area includes contentPadding and
    // the rows sit inset from its edges.
    Column(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(20.dp))
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows appear in list order; an empty list draws no method rows, yet the add row and
        // credits row still show if enabled.
        items.forEach { uiModel ->
            PaymentMethodCell(
                uiModel = uiModel,
                onClick = onClick,
                onOptionMenuClick = onOptionMenuClick,
            )
        }

        // Shown from the flag alone, independent of how many items exist.
        if (addCreditCardAllowed) {
            AddCreditCardButton(onClick = onAddCreditCardClick)
        }

        // A null credits model leaves the row out entirely.
        credits?.let {
            CreditsCell(credits = it)
        }
    }
}

@Composable
private fun PaymentMethodCell(
    uiModel: PaymentMethodUiModel,
    onClick: (uiModel: PaymentMethodUiModel) -> Unit,
    onOptionMenuClick: (uiModel: PaymentMethodUiModel) -> Unit,
) {
    // One shape serves both clip and highlight, so the selected background and the click ripple
    // share the same 16dp corners.
    val shape = RoundedCornerShape(16.dp)
    // Padding comes last, so the clickable area covers the whole row including the 18dp inset, and
    // requiredHeightIn keeps rows at least 68dp tall even without a description line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeightIn(min = 68.dp)
            .clip(shape)
            .then(if (uiModel.selected) Modifier.background(ZombieGreyA100, shape) else Modifier)
            .clickable { onClick(uiModel) }
            .padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null iconKey passes a null icon through; the label and id are passed alongside it.
        PaymentMethodIcon(
            icon = uiModel.iconKey?.getDrawableResId(),
            label = uiModel.name.getStringOrEmpty(),
            id = uiModel.id,
        )
        // weight(1f) lets the text column take the leftover width, pushing the option icon to the
        // end edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = uiModel.name.getStringOrEmpty(),
                color = MaterialTheme.colors.primary,
                fontSize = 18.sp,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // The second line appears only when description is non-null and getString() also
            // returns non-null.
            uiModel.description?.getString()?.let { description ->
                Text(
                    text = description,
                    color = MaterialTheme.colors.primary,
                    fontSize = 10.sp,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
        // The icon has its own clickable nested inside the row's, so a tap on the 32dp icon is
        // handled by the icon rather than triggering the row's onClick.
        if (uiModel.hasOptionMenu) {
            Icon(
                painter = painterResource(R.drawable.ic_options_horizontal_32),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .clickable {  onOptionMenuClick(uiModel)  },
                tint = MaterialTheme.colors.primary,
            )
        }
    }
}

@Composable
private fun AddCreditCardButton(onClick: () -> Unit) {
    // spacedBy(6.dp, Alignment.End) packs icon and label against the end edge with a 6dp gap,
    // while the full-width row stays clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(
                vertical = 9.dp,
                horizontal = 8.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_plus_32),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colors.primary,
        )
        Text(
            text = stringResource(R.string.add_credit_card),
            color = MaterialTheme.colors.primary,
            fontSize = 18.sp,
            letterSpacing = 0.1.sp,
            lineHeight = 24.sp,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
private fun CreditsCell(
    credits: CreditsUiModel,
) {
    // This row has no click handler; only the switch reacts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color.Unspecified leaves the drawable's own colors untinted.
        Icon(
            painter = painterResource(PaymentR.drawable.ic_forus_bonus_32),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp),
            tint = Color.Unspecified,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The balance has no maxLines, so unlike the one-line description it may wrap.
            Text(
                text = credits.balance.getStringOrEmpty(),
                color = MaterialTheme.colors.primary,
                fontSize = 18.sp,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = credits.description.getStringOrEmpty(),
                color = MaterialTheme.colors.primary,
                fontSize = 10.sp,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // onCheckedChange ignores the new value and calls onToggle(), so the switch moves only
        // when a new CreditsUiModel with a different isOn is passed in.
        ForusSwitch(
            checked = credits.isOn,
            onCheckedChange = { credits.onToggle() },
            modifier = Modifier.height(32.dp)
        )
    }
}

/**
 * Builds four sample rows by copying one base model: cash, a selected card with description and
 * option menu, a terminal, and one with a null iconKey.
 */
@Composable
private fun PaymentMethodCellPreview() {
    val baseEntity = PaymentMethod(
        type = PaymentMethodType.Cash(1, "", ""),
        title = "",
        selected = false,
    )
    // Copies override only the fields they name, so the terminal and contract rows inherit
    // description null, hasOptionMenu false, selected false and the cash data.
    val baseUiModel = PaymentMethodUiModel(
        id = "cash",
        name = uiTextRaw("Cash"),
        description = null,
        iconKey = "ic_cash_16",
        hasOptionMenu = false,
        selected = false,
        onOptionMenuClick = {},
        data = baseEntity,
    )
    val items = listOf(
        baseUiModel,
        baseUiModel.copy(
            id = "card",
            name = uiTextRaw("\u2022 4993"),
            description = uiTextRaw("Default Method"),
            iconKey = "ic_credit_card_16",
            hasOptionMenu = true,
            selected = true,
            onOptionMenuClick = {},
            data = baseEntity.copy(type = PaymentMethodType.CreditCard(1, "", "", 1, "4993")),
        ),
        baseUiModel.copy(id = "terminal", name = uiTextRaw("Terminal"), iconKey = "ic_card_terminal_16"),
        baseUiModel.copy(id = "contract", name = uiTextRaw("Forus Friends"), iconKey = null),
    )
    ForusTheme {
        // The grey surface contrasts with the list's white rounded background, with 8dp padding
        // between them.
        Surface(color = Color(0xFFF5F5F7)) {
            // Enables the add row and passes a credits model, so all three sections of the list
            // render together.
            PaymentMethodsList(
                modifier = Modifier.padding(8.dp),
                items = items,
                addCreditCardAllowed = true,
                credits = CreditsUiModel(
                    isOn = false,
                    balance = uiTextRaw("32.96\u20ac"),
                    description = uiTextRaw("Covers up to 10% of the ride"),
                    onToggle = {},
                ),
                onClick = {},
                onOptionMenuClick = {},
                onAddCreditCardClick = {},
            )
        }
    }
}
