/*
 * Display state for one offer card: every display field is optional and defaults to null or empty,
 * while the id, the underlying NeedOffer and an accept callback must be supplied.
 */
package com.quasavio.ee.shared.deal.presentation.offer

import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.deal.domain.model.NeedOffer

/**
 * Generated equals, hashCode and copy include the accept function, and copy keeps the same
 * callback unless it is replaced.
 */
data class OfferUiState(
    val id: Long,
    val carPhotoUrl: String? = null,
    val eta: UiText? = null,
    val driverPhotoUrl: String? = null,
    val driverName: String? = null,
    val driverLanguages: List<String> = listOf(),
    val taxiCompany: String? = null,
    val price: String? = null,
    val priceAction: PriceDirection? = null,
    val offerDurationMs: Long? = null,
    val offerExpiresAt: Long? = null,
    val data: NeedOffer,
    val accept: (OfferUiState) -> Unit,
)
