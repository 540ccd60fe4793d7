/*
 * Serializable payload that pairs a category string with nested email, SMS and push flags.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class CommunicationPreferencesBodyDTO(
    val category: String,
    val data: Data,
) {
    /**
     * The push flag is written under the key push_notification, while email and sms keep their
     * property names.
     */
    @Serializable
    internal class Data(
        val email: Boolean,
        val sms: Boolean,
        @SerialName("push_notification")
        val push: Boolean,
    )
}
