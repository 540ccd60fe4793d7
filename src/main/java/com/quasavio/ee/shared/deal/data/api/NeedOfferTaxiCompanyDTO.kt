package com.quasavio.ee.shared.deal.data.api

import kotlinx.serialization.Serializable

/**
 * Taxi company of an offer's car; both fields are required.
 */
@Serializable
class NeedOfferTaxiCompanyDTO(
    val id: Long,
    val title: String,
)
