/*
 * Models communication preferences for kotlinx.serialization as three optional categories, each
 * holding optional email, SMS and push flags, with every property defaulting to null when absent.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class CommunicationPreferencesDTO(
    val marketing: Group? = null,
    val promotions: Group? = null,
    val recommendations: Group? = null,
) {
    @Serializable
    class Group(
        val email: Boolean? = null,
        val sms: Boolean? = null,
        @SerialName("push_notification")
        val push: Boolean? = null,
    )

    companion object {
        const val CATEGORY_MARKETING = "marketing"
        const val CATEGORY_PROMOTIONS = "promotions"
        const val CATEGORY_RECOMMENDATIONS = "recommendations"
    }
}
