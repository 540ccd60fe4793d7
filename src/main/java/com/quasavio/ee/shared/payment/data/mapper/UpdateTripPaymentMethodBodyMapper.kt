/*
 * Builds the trip payment update body from a domain method, always sending its filter and filling
 * contract ids or card fields only for the matching type variant, leaving them null otherwise.
 */
package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.payment.data.api.dto.UpdateTripPaymentMethodBodyDTO
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType

internal fun PaymentMethod.toUpdateTripPaymentMethodBody(): UpdateTripPaymentMethodBodyDTO = UpdateTripPaymentMethodBodyDTO(
    paymentMethod = type.filter,
    contractCompanyId = (type as? PaymentMethodType.Contract)?.contractCompanyId,
    contractGroupId = (type as? PaymentMethodType.Contract)?.contractGroupId,
    creditCard = (type as? PaymentMethodType.CreditCard)?.let { type ->
        UpdateTripPaymentMethodBodyDTO.CreditCard(
            cardId = type.cardId,
            lastFourDigits = type.lastFourDigits,
        )
    },
)
