/*
 * Wraps a domain address suggestion with display fields, and derives an Address from it only when
 * the suggestion carries coordinates; otherwise address is null.
 */
package com.quasavio.ee.shared.feature.location.presentation.suggestions

import com.quasavio.ee.shared.feature.location.domain.model.Address
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestion
import com.quasavio.ee.shared.feature.location.domain.model.AddressSuggestionType

data class SuggestionUiModel(
    val id: Long,
    val iconKey: String,
    val title: String,
    val subtitle: String,
    val data: AddressSuggestion,
) {
    val address: Address?
        get() = data.latLng?.let {
            Address(
                street = data.mainAddress,
                city = data.secondaryAddress.takeIf { addr -> !addr.isNullOrBlank() },
                latLng = data.latLng,
                placeId = (data.type as? AddressSuggestionType.Google)?.placeId
            )
        }
}
