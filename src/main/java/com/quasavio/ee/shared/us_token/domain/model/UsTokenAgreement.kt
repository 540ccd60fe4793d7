package com.quasavio.ee.shared.us_token.domain.model

/**
 * content is the address of the agreement page.
 */
data class UsTokenAgreement(
    val id: Long,
    val content: String,
)
