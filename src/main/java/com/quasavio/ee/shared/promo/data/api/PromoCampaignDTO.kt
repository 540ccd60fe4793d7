/*
 * Holds one promo campaign decoded by kotlinx.serialization; only id must be present.
 */
package com.quasavio.ee.shared.promo.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PromoCampaignDTO(
    val id: Long,
    val title: String? = null,
    val description: String? = null,
    val logo: String? = null,
    @SerialName("expire_at") val expireAt: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
)
