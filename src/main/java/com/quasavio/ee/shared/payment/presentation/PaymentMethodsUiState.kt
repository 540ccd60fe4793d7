/*
 * Holds the payment methods screen state and turns domain payment methods and credits into display
 * models. A payment method's model gets a composite string id, a name, an icon key and an
 * option-menu callback bound to that id. A credits model is produced only for a positive balance,
 * so a null credits field means the section is left out. The click callbacks default to no-ops
 * until the screen supplies its own.
 */
package com.quasavio.ee.shared.payment.presentation

import com.quasavio.ee.shared.core.util.formatString
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.payment.domain.model.ForusCredits
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.util.iconKey
import com.quasavio.ee.shared.payment.domain.util.nameUiText

/**
 * items keep the server order; selectedItem is the first selected one, null when none is.
 */
data class PaymentMethodsUiState(
    val items: List<PaymentMethodUiModel> = emptyList(),
    val credits: CreditsUiModel? = null,
    val isAddCreditCardAllowed: Boolean = false,
    val isLoading: Boolean = false,
    val onItemClick: (PaymentMethodUiModel) -> Unit = {},
    val onOptionMenuClick: (id: String) -> Unit = {},
) {
    val selectedItem: PaymentMethodUiModel?
        get() = items.firstOrNull { it.selected }
}

fun PaymentMethod.toUiModel(activeTrip: Boolean, onOptionMenuClick: (id: String) -> Unit): PaymentMethodUiModel {
    // Appends the card, contract or provider to the type id so several entries of one type get
    // distinct ids. Example: type id 3 with card id 42 gives "3_42". A null provider is written as
    // the text "null".
    val id = when (type) {
      is PaymentMethodType.Cash -> type.id.toString()
        is PaymentMethodType.CardTerminal -> type.id.toString()
        is PaymentMethodType.CreditCard -> "${type.id}_${type.cardId}"
        is PaymentMethodType.Contract -> "${type.id}_${type.contractCompanyId}"
        is PaymentMethodType.Mobile -> "${type.id}_${type.provider}"
    }
    return PaymentMethodUiModel(
        id = id,
        name = when (type) {
            is PaymentMethodType.CreditCard -> uiTextRaw("\u2022 ${type.lastFourDigits}")
            else -> nameUiText()
        },
        description = if (selected) uiTextResource("payment_methods_selected_description") else null,
        iconKey = type.iconKey(),
        selected = selected,
        hasOptionMenu = type is PaymentMethodType.CreditCard && !activeTrip,
        onOptionMenuClick = { onOptionMenuClick(id) },
        data = this,
    )
}

fun ForusCredits.toUiModel(onToggle: () -> Unit): CreditsUiModel? {
    // A zero or negative balance returns null, which hides the credits section.
    if (balance <= 0f) return null

    val balanceText = uiTextRaw(
        formatString(
            "%.2f%s",
            listOf(balance, currency?.symbol ?: currency?.code ?: "")
        )
    )

    val description = if (isOn)
        // The bonus percent is cut to a whole number for the checked description, so 7.9 shows as
        // 7.
        uiTextResource("payments_quasavio_credits_description_checked", maxBonusPercent.toInt())
    else
        uiTextResource("payments_quasavio_credits_description_unchecked")

    return CreditsUiModel(
        isOn = isOn,
        balance = balanceText,
        description = description,
        onToggle = onToggle,
    )
}
