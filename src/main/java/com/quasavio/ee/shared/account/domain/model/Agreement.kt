/*
 * Immutable domain record for one agreement, where title and version may be null but content may
 * not.
 */
package com.quasavio.ee.shared.account.domain.model

data class Agreement(
    val id: Long,
    val title: String?,
    val content: String,
    val version: String?,
    val isTokenAgreement: Boolean,
    val isDeliveryAgreement: Boolean,
    val restrictAccessIfNotAccepted: Boolean,
)
