package com.quasavio.ee.shared.account.domain.model

/**
 * First name is required; the last name and email may be null.
 */
data class UpdateProfileData(
    val firstName: String,
    val lastName: String?,
    val email: String?,
)
