/*
 * Credits settings value; orDefault turns null into an instance that is off, with zero amounts and
 * no currency.
 */
package com.quasavio.ee.shared.payment.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency

data class ForusCredits(
    val isOn: Boolean = false,
    val maxBonusPercent: Float = 0f,
    val balance: Float = 0f,
    val currency: Currency? = null,
)

fun ForusCredits?.orDefault(): ForusCredits = this ?: ForusCredits()
