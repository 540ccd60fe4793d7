/*
 * Converts a settings extra into credits: a missing balance becomes 0, and a missing currency or
 * code leaves the currency null.
 */
package com.quasavio.ee.shared.payment.data.mapper

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.payment.data.api.dto.PaymentSettingsDTO
import com.quasavio.ee.shared.payment.domain.model.ForusCredits

internal fun PaymentSettingsDTO.Extra.toCredits(): ForusCredits =
    ForusCredits(balance = balance ?: 0F, currency = currency?.code?.let(Currency::forCodeOrNull))
