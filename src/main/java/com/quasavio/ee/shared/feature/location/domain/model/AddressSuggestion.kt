package com.quasavio.ee.shared.feature.location.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

/**
 * Domain representation of a suggested address.
 *
 * @property latLng Coordinate associated with the suggestion when already known.
 * @property mainAddress Primary text presented to the user.
 * @property secondaryAddress Secondary descriptive text.
 * @property type Source type describing whether this entry originates from pickups, destinations, or
 * Google Places.
 */
data class AddressSuggestion(
    val latLng: LatLng?,
    val mainAddress: String,
    val secondaryAddress: String,
    val type: AddressSuggestionType,
)
