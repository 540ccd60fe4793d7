/*
 * Describes the order sheet's content as one of two variants that share the type, unit price and
 * contacts-button fields; FixedAmount also carries a tokens amount and a total price, while
 * AnyAmount carries neither.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

sealed interface MarketplaceOrderSheetState {

    val type: MarketplaceOrderType
    val isContactsButtonEnabled: Boolean
    val contactsButtonRequirement: UiText?
    val onContactsClick: () -> Unit
    val unitPrice: String

    /**
     * Data-class equality includes onContactsClick, so two states compare equal only when their
     * click lambdas are also equal.
     */
    data class FixedAmount(
        override val type: MarketplaceOrderType,
        override val isContactsButtonEnabled: Boolean,
        override val contactsButtonRequirement: UiText?,
        override val onContactsClick: () -> Unit,
        override val unitPrice: String,
        val tokensAmount: String,
        val totalPrice: String,
    ) : MarketplaceOrderSheetState

    data class AnyAmount(
        override val type: MarketplaceOrderType,
        override val isContactsButtonEnabled: Boolean,
        override val contactsButtonRequirement: UiText?,
        override val onContactsClick: () -> Unit,
        override val unitPrice: String,
    ) : MarketplaceOrderSheetState
}
