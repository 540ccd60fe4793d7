/*
 * Maps a profile JSON object through kotlinx.serialization, where only username is required and
 * every other key may be absent and then decodes as null.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key last_task_id fills lastTripId, and lastTripFinishedAt stays an unparsed string.
 */
@Serializable
class ProfileDTO(
    val username: String,
    @SerialName("firstname") val firstName: String? = null,
    @SerialName("lastname") val lastName: String? = null,
    val email: String? = null,
    @SerialName("lang") val languageCode: String? = null,
    @SerialName("last_task_id") val lastTripId: Long? = null,
    @SerialName("last_trip_finished_at") val lastTripFinishedAt: String? = null,
    @SerialName("autolevi_wp_user_id") val autoleviWpUserId: Long? = null,
)
