package com.quasavio.ee.shared.feature.location.domain.model

/**
 * Source type of a suggestion coming from the API or Google Places.
 */
sealed class AddressSuggestionType {
    companion object {
        /**
         * Maps a backend integer value onto the domain representation. `null` indicates an unknown
         * type, or a Google type without a place identifier.
         */
        fun fromApiValue(value: Int, placeId: String? = null): AddressSuggestionType? = when (value) {
            // Keep in step with toApiValue: Pickup 1, Destination 2, Google 3.
            1 -> Pickup
            2 -> Destination
            3 -> placeId?.let(::Google)
            else -> null
        }
    }

    object Pickup : AddressSuggestionType()

    object Destination : AddressSuggestionType()

    /**
     * Data class, so Google types are equal only when placeIds match.
     */
    data class Google(val placeId: String) : AddressSuggestionType()
}
