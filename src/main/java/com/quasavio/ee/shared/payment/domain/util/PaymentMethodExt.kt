/*
 * Helpers over payment methods for building lists and showing them. The list helpers return a new
 * list, except that the selection default hands back the receiver itself when something is already
 * selected. The mapping helpers turn either a full payment method type or a bare type id into a
 * display name and an icon key. The two pairs of name and icon mappings must stay in step, since
 * the same entry can reach the screen either way.
 */
package com.quasavio.ee.shared.payment.domain.util

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodTypeId

fun List<PaymentMethod>.addMethodAfterCardTerminalOrCash(
    method: PaymentMethod
): List<PaymentMethod> {
    // determine insertion index: right after the later of the first cash and first card terminal entry
    var cashIdx = -1
    for ((i, pm) in this.withIndex()) {
        if (pm.type is PaymentMethodType.Cash) { cashIdx = i; break }
    }
    var terminalIdx = -1
    for ((i, pm) in this.withIndex()) {
        if (pm.type is PaymentMethodType.CardTerminal) { terminalIdx = i; break }
    }
    // When neither cash nor a card terminal exists, both indices stay -1 and the method goes to
    // index 0. Example: a terminal at 0 and cash at 2 give max(1, 3) = 3.
    val insertIdx = maxOf(cashIdx + 1, terminalIdx + 1)

    // add the element at the index
    return this.toMutableList().apply {
        add(insertIdx, method)
    }
}

fun List<PaymentMethod>.makeFirstSelectedIfNone(): List<PaymentMethod> {
    // keep the list as it is if any method is already selected
    var anySelected = false
    for (pm in this) {
        if (pm.selected) { anySelected = true; break }
    }
    if (anySelected) return this

    // Only index 0 is copied with selected = true. An empty list maps to an empty list with
    // nothing selected.
    return this.mapIndexed { index, pm ->
        if (index == 0) pm.copy(selected = true) else pm
    }
}

/**
 * Mobile puts the provider into a formatted resource when one is set. Contract prefers the
 * method's own title as raw text and falls back to the generic resource when the title is null.
 */
fun PaymentMethod.nameUiText(): UiText = when (type) {
    is PaymentMethodType.Cash -> uiTextResource("filter_cash_payment")
    is PaymentMethodType.CardTerminal -> uiTextResource("filter_card_terminal")
    is PaymentMethodType.CreditCard -> uiTextResource("filter_credit_card")
    is PaymentMethodType.Mobile -> if (type.provider != null) uiTextResource("format_mobile_payment_provider", type.provider) else uiTextResource("filter_mobile_payment")
    is PaymentMethodType.Contract -> title?.let { uiTextRaw(it) } ?: uiTextResource("filter_contract_payment")
}

/**
 * Mobile has no icon and yields null, so callers must handle a missing key.
 */
fun PaymentMethodType.iconKey(): String? = when (this) {
    is PaymentMethodType.Cash -> "ic_cash_16"
    is PaymentMethodType.CardTerminal -> "ic_card_terminal_16"
    is PaymentMethodType.CreditCard -> "ic_credit_card_16"
    is PaymentMethodType.Mobile -> null
    is PaymentMethodType.Contract -> "ic_contract_16"
}

/**
 * Mirrors the type-based name above, but Mobile always gets the generic name because a type id
 * carries no provider.
 */
fun PaymentMethodTypeId.nameUiText(): UiText = when (this) {
    PaymentMethodTypeId.Cash -> uiTextResource("filter_cash_payment")
    PaymentMethodTypeId.CardTerminal -> uiTextResource("filter_card_terminal")
    PaymentMethodTypeId.CreditCard -> uiTextResource("filter_credit_card")
    PaymentMethodTypeId.Mobile -> uiTextResource("filter_mobile_payment")
    PaymentMethodTypeId.Contract -> uiTextResource("filter_contract_payment")
}

/**
 * Same keys as the type-based icon mapping, with Mobile again yielding null.
 */
fun PaymentMethodTypeId.paymentMethodIconKey(): String? = when (this) {
    PaymentMethodTypeId.Cash -> "ic_cash_16"
    PaymentMethodTypeId.CardTerminal -> "ic_card_terminal_16"
    PaymentMethodTypeId.CreditCard -> "ic_credit_card_16"
    PaymentMethodTypeId.Mobile -> null
    PaymentMethodTypeId.Contract -> "ic_contract_16"
}
