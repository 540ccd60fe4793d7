/*
 * Holds one legal agreement: its id, an optional title and its text content.
 */
package com.quasavio.ee.shared.delivery.domain.model

data class LegalAgreement(
    val id: Long,
    val title: String?,
    val content: String,
)
