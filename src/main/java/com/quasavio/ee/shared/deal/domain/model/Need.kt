/*
 * Immutable need record holding an initial and a current price in one currency, plus type and
 * optional comment.
 */
package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.core.domain.model.Currency

data class Need(
    val id: Long,
    val initialPrice: Float,
    val price: Float,
    val currency: Currency,
    val referenceId: String,
    val type: NeedType,
    val comment: String?
)
