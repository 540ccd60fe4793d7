package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Offer DTO.
 *
 * Represents an offer related to a need.
 *
 * @property id Identifier of the offer
 * @property needId Identifier of the need, if available
 * @property ownerId Identifier of the owner
 * @property price Offer price
 * @property createdAt Offer creation timestamp
 * @property expireAt Offer expiration timestamp, if available
 * @property data Nested offer data, if available
 */
@Serializable
class NeedOfferDTO(
    val id: Long,
    @SerialName("need_id") val needId: Long? = null,
    @SerialName("owner_id") val ownerId: String,
    val price: Float,
    @SerialName("created_at") val createdAt: String,
    @SerialName("expire_at") val expireAt: String? = null,
    val data: NeedOfferDataDTO? = null
)
