/*
 * Holds a tariff's id, optional fixed and full prices, and currency.
 */
package com.quasavio.ee.shared.categories.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency

data class CategoryTariff(
    val id: Long,
    val fixedPrice: Float?,
    val fullPrice: Float?,
    val currency: Currency,
)
