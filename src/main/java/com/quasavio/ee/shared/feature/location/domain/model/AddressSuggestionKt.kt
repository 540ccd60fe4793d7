@file:JvmName("AddressSuggestionKt")

package com.quasavio.ee.shared.feature.location.domain.model

/**
 * Converts the sealed [AddressSuggestionType] to its API representation.
 */
fun AddressSuggestionType.toApiValue(): Int = when (this) {
    is AddressSuggestionType.Pickup -> 1
    is AddressSuggestionType.Destination -> 2
    is AddressSuggestionType.Google -> 3
}
