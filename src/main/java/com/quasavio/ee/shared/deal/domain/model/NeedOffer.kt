/*
 * Holds an offer answering a need and maps the network DTO into it. The mapper prefers the DTO's
 * own needId and falls back to the caller's. It parses createdAt and expireAt as ISO instants, so
 * a malformed string makes the conversion throw. Estimation seconds become a Duration, and time,
 * distance, car and driver turn null whenever any link of the nested data path is missing.
 */
package com.quasavio.ee.shared.deal.domain.model

import com.quasavio.ee.shared.deal.data.api.NeedOfferDTO
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Instant

/**
 * Offer response to a need.
 */
data class NeedOffer(
    val id: Long,
    val needId: Long,
    val price: Float,
    val createdAt: Instant,
    val expireAt: Instant?,
    val time: Duration?,
    val distanceInMeters: Int?,
    val car: NeedCar?,
    val driver: NeedDriver?,
) {
    companion object {
        const val UNKNOWN_ID = 0L
    }
}

/**
 * Convert [NeedOfferDTO] to [NeedOffer].
 *
 * @param needId ID of the need the offer belongs to.
 */
internal fun NeedOfferDTO.toNeedOffer(needId: Long): NeedOffer =
    NeedOffer(
        id = id,
        needId = this.needId ?: needId,
        price = price,
        createdAt = Instant.parse(createdAt),
        expireAt = expireAt?.let { Instant.parse(it) },
        time = data?.props?.estimation?.timeSeconds?.toDuration(DurationUnit.SECONDS),
        distanceInMeters = data?.props?.estimation?.distanceMeters,
        car = data?.props?.car?.toNeedCar(),
        driver = data?.props?.driver?.toNeedDriver(),
    )
