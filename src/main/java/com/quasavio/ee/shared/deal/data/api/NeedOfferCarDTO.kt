package com.quasavio.ee.shared.deal.data.api

import com.quasavio.ee.shared.core.data.api.PhotoDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Car DTO.
 *
 * Represents the car attached to an offer.
 *
 * @property photo Photo, if available
 * @property taxiCompany Taxi company details, if available
 */
@Serializable
class NeedOfferCarDTO(
    val photo: PhotoDTO? = null,
    @SerialName("taxi_company") val taxiCompany: NeedOfferTaxiCompanyDTO? = null
)
