package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

/**
 * Offers of one need; a missing "offers" key decodes to null.
 */
@Serializable
class NeedOffersDTO(
    val offers: List<NeedOfferDTO>? = null,
)
