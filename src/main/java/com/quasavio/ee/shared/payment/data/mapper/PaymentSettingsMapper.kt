/*
 * Assembles domain payment settings from the settings DTO, converting its methods, reading credits
 * from the first extra entry and treating a missing credit-card permission as false.
 */
package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.payment.data.api.dto.PaymentSettingsDTO
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.model.orDefault
import com.quasavio.ee.shared.payment.domain.util.makeFirstSelectedIfNone

internal fun PaymentSettingsDTO.toPaymentSettings(): PaymentSettings = PaymentSettings(
    paymentMethods = (
        methods.orEmpty()
            .filter { it.isAllowed != false }
            .mapNotNull { it.toPaymentMethod() }
    ).makeFirstSelectedIfNone(),
    credits = extra?.firstOrNull()?.toCredits().orDefault(),
    isCreditCardAllowed = settings?.isAllowUseCreditCard ?: false,
    currency = settings?.currency?.code?.let(Currency::forCodeOrNull),
)
