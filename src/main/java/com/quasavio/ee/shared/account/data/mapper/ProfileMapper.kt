/*
 * Builds a domain Profile from API data, taking the id as a parameter rather than from the DTO.
 */
package com.quasavio.ee.shared.account.data.mapper

import com.quasavio.ee.shared.account.data.api.ProfileDTO
import com.quasavio.ee.shared.account.domain.model.Profile
import com.quasavio.ee.shared.core.util.DateUtils

/**
 * Blank text fields become null and lastTripFinishedAt is parsed through DateUtils.parseDateTime.
 * Username and the other ids pass through unchanged.
 */
internal fun ProfileDTO.toProfile(id: Long): Profile = Profile(
    id = id,
    username = username,
    firstName = firstName?.takeIf { it.isNotBlank() },
    lastName = lastName?.takeIf { it.isNotBlank() },
    email = email?.takeIf { it.isNotBlank() },
    languageCode = languageCode?.takeIf { it.isNotBlank() },
    lastTripId = lastTripId,
    lastTripFinishedAt = DateUtils.parseDateTime(lastTripFinishedAt),
    autoleviWpUserId = autoleviWpUserId,
)
