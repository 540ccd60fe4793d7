/*
 * User profile data with a display name built from optional name parts.
 */
package com.quasavio.ee.shared.account.domain.model

import kotlinx.datetime.LocalDateTime

data class Profile(
    val id: Long,
    val username: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val languageCode: String?,
    val lastTripId: Long?,
    val lastTripFinishedAt: LocalDateTime?,
    val autoleviWpUserId: Long?,
) {
    /**
     * Joins the non-null names with a space: (null, "Smith") gives "Smith", and both null gives
     * null.
     */
    val fullName
        get() =
            listOfNotNull(firstName, lastName)
                .takeIf { it.isNotEmpty() }
                ?.joinToString(" ")
}
