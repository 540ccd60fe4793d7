/*
 * Maps one payment method DTO to a domain payment method by choosing the type variant from its
 * flag, or returns null when the flag matches no branch or a required id is absent. Every variant
 * copies typeId, flag and the filter's payment method, and only credit card and contract read more
 * filter fields. A blank or null title becomes null and a missing selected value becomes false.
 */
package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType

internal fun PaymentMethodDTO.toPaymentMethod(): PaymentMethod? { return PaymentMethod(
    type = when (flag) {
        PaymentMethodDTO.FLAG_CASH -> PaymentMethodType.Cash(
            id = typeId,
            flag = flag,
            filter = filter.paymentMethod,
        )

        PaymentMethodDTO.FLAG_CARD_TERMINAL -> PaymentMethodType.CardTerminal(
            id = typeId,
            flag = flag,
            filter = filter.paymentMethod,
        )

        // The early return exits the whole function, so a card without a card id yields null
        // instead of a partial method.
        PaymentMethodDTO.FLAG_CREDIT_CARD -> PaymentMethodType.CreditCard(
            id = typeId,
            flag = flag,
            filter = filter.paymentMethod,
            cardId = filter.creditCard?.cardId ?: return null,
            lastFourDigits = filter.creditCard.lastFourDigits,
        )

        // contractGroupId may stay null, but a missing contractCompanyId returns null for the
        // whole method.
        PaymentMethodDTO.FLAG_CONTRACT -> PaymentMethodType.Contract(
            id = typeId,
            flag = flag,
            filter = filter.paymentMethod,
            contractCompanyId = filter.contractCompanyId ?: return null,
            contractGroupId = filter.contractGroupId,
        )

        PaymentMethodDTO.FLAG_MOBILE -> PaymentMethodType.Mobile(
            id = typeId,
            flag = flag,
            filter = filter.paymentMethod,
            provider = provider?.takeUnless(String::isBlank),
        )

        else -> return null
    },
    title = title.takeUnless { it.isNullOrBlank() },
    selected = selected ?: false,
) }
