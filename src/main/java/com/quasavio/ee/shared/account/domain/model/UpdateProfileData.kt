package com.quasavio.ee.shared.account.domain.model

/**
 * First name and email are required; only the last name may be null.
 */
data class UpdateProfileData(
    val firstName: String,
    val lastName: String?,
    val email: String,
)
