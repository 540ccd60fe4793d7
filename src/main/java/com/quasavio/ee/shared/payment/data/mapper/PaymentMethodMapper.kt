package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType

/**
 * Returns null for an unknown flag, an EVERYPAY entry without cardId, or a CONTRACT entry without
 * contractCompanyId, so the caller can drop these entries. A blank title or provider becomes null,
 * and a missing selected means false.
 */
internal fun PaymentMethodDTO.toPaymentMethod(): PaymentMethod? = PaymentMethod(
    type = when (flag) {
        "CASH" -> PaymentMethodType.Cash(
            typeId = typeId,
            flag = flag,
            paymentMethod = filter.paymentMethod,
        )

        "CARD_TERMINAL" -> PaymentMethodType.CardTerminal(
            typeId = typeId,
            flag = flag,
            paymentMethod = filter.paymentMethod,
        )

        "EVERYPAY" -> PaymentMethodType.CreditCard(
            typeId = typeId,
            flag = flag,
            paymentMethod = filter.paymentMethod,
            cardId = filter.creditCard?.cardId ?: return null,
            lastFourDigits = filter.creditCard.lastFourDigits,
        )

        "CONTRACT" -> PaymentMethodType.Contract(
            typeId = typeId,
            flag = flag,
            paymentMethod = filter.paymentMethod,
            contractCompanyId = filter.contractCompanyId ?: return null,
            contractGroupId = filter.contractGroupId,
        )

        "MOBILE" -> PaymentMethodType.Mobile(
            typeId = typeId,
            flag = flag,
            paymentMethod = filter.paymentMethod,
            provider = provider?.takeUnless(String::isBlank),
        )

        else -> return null
    },
    title = title.takeUnless { it.isNullOrBlank() },
    isSelected = selected ?: false,
)
