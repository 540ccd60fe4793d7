/*
 * Serializable request body whose two fields go out as the JSON keys fcm_token and os.
 */
package com.quasavio.ee.shared.feature.notification.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PostTokenBodyDTO(
    @SerialName("fcm_token") val token: String,
    @SerialName("os") val platform: String
)
