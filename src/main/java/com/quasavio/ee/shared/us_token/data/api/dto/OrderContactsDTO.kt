/*
 * Serializable order contacts: an optional list of entries, each pairing an integer type code,
 * such as TYPE_PHONE_NUMBER, with its contact string.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class OrderContactsDTO(
    val contacts: List<Contact>? = null
) {
    companion object {
        const val TYPE_PHONE_NUMBER = 1
    }

    @Serializable
    class Contact(
        val type: Int,
        val contact: String
    )
}
