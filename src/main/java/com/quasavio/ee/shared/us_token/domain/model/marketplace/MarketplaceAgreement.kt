/*
 * Holds an agreement's id, optional title and required text content.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

data class MarketplaceAgreement(
    val id: Long,
    val title: String?,
    val content: String,
)
